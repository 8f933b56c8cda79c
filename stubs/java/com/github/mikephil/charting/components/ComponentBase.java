// Stand-in for MPAndroidChart 3's com.github.mikephil.charting.components.ComponentBase: the
// enabled flag shared by axes and the description.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
