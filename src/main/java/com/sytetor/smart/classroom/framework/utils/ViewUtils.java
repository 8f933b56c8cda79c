package com.sytetor.smart.classroom.framework.utils;

import android.text.TextUtils;
import android.widget.EditText;

import com.sytetor.smart.classroom.MainApplication;

public class ViewUtils {

    /**
     * 屏幕宽度（px），read each time so a rotation is followed.
     */
    public static int getWidth() {
        return MainApplication.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The given share of the screen width, e.g. 0.8f gives 80 %.
     */
    public static int getWidth(float share) {
        return (int) (getWidth() * share);
    }

    /**
     * True when the field holds nothing but blanks.
     */
    public static boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(toString(editText).trim());
    }

    /**
     * The field's text as typed (not trimmed, so passwords keep their blanks).
     */
    public static String toString(EditText editText) {
        return editText.getText().toString();
    }
}
