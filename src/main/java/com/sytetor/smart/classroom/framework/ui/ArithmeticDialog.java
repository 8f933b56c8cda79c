/*
 * Shows a score and a rank in a dialog built entirely in the constructor, with a window width from
 * ViewUtils.getWidth(0.8f). It reports which of its two buttons was tapped through
 * OnBtnClickListener, as EXIT (0) or RESET (1).
 */
package com.sytetor.smart.classroom.framework.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.framework.utils.ViewUtils;
import com.like.rapidui.ui.icon.widget.IconTextView;

public class ArithmeticDialog extends Dialog {
    public static final int EXIT = 0;
    public static final int RESET = 1;

    public ArithmeticDialog(Context context, int score, String rank,
                            final OnBtnClickListener listener) {
        super(context, R.style.RapidBaseDialog);
        setContentView(R.layout.dialog_arithmetic);
        final Window window = getWindow();
        if (window != null) {
            window.getAttributes().width = ViewUtils.getWidth(0.8f);
        }
        TextView textView = findViewById(R.id.tv_score);
        textView.setText(String.valueOf(score));
        IconTextView tvRank = findViewById(R.id.tv_rank);
        tvRank.setNormalText(rank);
        // With a null listener neither button gets a handler, so tapping them does not dismiss the
        // dialog.
        if (listener != null) {
            findViewById(R.id.tv_exit).setOnClickListener(v -> {
                // Dismissal comes before the callback, so the dialog is already closing when the
                // listener runs.
                dismiss();
                listener.onBtnClick(EXIT);
            });
            findViewById(R.id.tv_reset).setOnClickListener(v -> {
                dismiss();
                listener.onBtnClick(RESET);
            });
        }
    }

    public interface OnBtnClickListener {
        void onBtnClick(int which);
    }
}
