/*
 * Shows a choice dialog sized to 80 % of the screen width with an album row and a camera row. A
 * tap on either row first dismisses the dialog and then reports ALBUM or CAMERA to the listener,
 * if one is set. select reads the listener field at tap time, so the listener only has to be set
 * before the user taps.
 */
package com.sytetor.smart.classroom.framework.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.framework.utils.ViewUtils;

/**
 * 选择图片来源: album gives ALBUM (0), camera gives CAMERA (1) to the listener, then the dialog
 * closes.
 */
public class MediaPickDialog extends Dialog {
    public static final int ALBUM = 0;
    public static final int CAMERA = 1;
    private OnDialogSelectedListener onDialogSelectedListener;

    public MediaPickDialog(Context context) {
        super(context, R.style.RapidBaseDialog);
        setContentView(R.layout.dialog_media_pick);
        Window window = getWindow();
        if (window != null) {
            // The width is a share of the current screen width: on a 1080 px wide screen, 0.8f
            // gives 864 px.
            window.getAttributes().width = ViewUtils.getWidth(0.8f);
        }
        findViewById(R.id.tv_album).setOnClickListener(v -> select(ALBUM));
        findViewById(R.id.tv_camera).setOnClickListener(v -> select(CAMERA));
    }

    public void setOnDialogSelectedListener(OnDialogSelectedListener onDialogSelectedListener) {
        this.onDialogSelectedListener = onDialogSelectedListener;
    }

    private void select(int position) {
        // dismiss runs before the callback, so the dialog closes even when no listener is set.
        dismiss();
        if (onDialogSelectedListener != null) {
            onDialogSelectedListener.onDialogSelected(position);
        }
    }

    public interface OnDialogSelectedListener {
        void onDialogSelected(int position);
    }
}
