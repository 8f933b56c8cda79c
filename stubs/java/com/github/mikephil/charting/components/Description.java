// Stand-in for MPAndroidChart 3's com.github.mikephil.charting.components.Description: the chart's
// description, here only its enabled flag (the stand-in chart draws no description text).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
