// Stand-in for the rapidui library's com.like.rapidui.utils.ViewUtils: dip-to-pixel conversion and
// the screen width, from the context's display metrics.
package com.like.rapidui.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ViewUtils {
    private final DisplayMetrics mMetrics;

    private ViewUtils(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
    }

    public static ViewUtils getInstance(Context context) {
        return new ViewUtils(context);
    }

    public int dipToPx(float dip) {
        return (int) (dip * mMetrics.density + 0.5f);
    }

    /** Screen width in pixels. */
    public int getWidth() {
        return mMetrics.widthPixels;
    }
}
