// Stand-in for Android-skin-support's skin.support.widget.SkinCompatProgressBar: a plain
// ProgressBar (the night skin comes from AppCompat's night mode, see SkinCompatManager).
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SkinCompatProgressBar extends ProgressBar {
    public SkinCompatProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
