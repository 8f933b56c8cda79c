/*
 * Confirmation dialog with a title, a message and up to two buttons, inflated in the constructor
 * so its setters work right away. Builder creates the dialog up front and stores the texts and
 * listeners. create() copies them in and adds a button only when its text is non-empty;
 * TextUtils.isEmpty treats null as empty.
 */
package com.sytetor.smart.classroom.framework.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.framework.utils.ViewUtils;

/**
 * 提示对话框
 */
public class MakeSureDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvPositive;
    private TextView tvNegative;

    public MakeSureDialog(Context context) {
        super(context, R.style.RapidBaseDialog);
        setContentView(R.layout.layout_dialog_make_sure);
        Window window = getWindow();
        if (window != null) {
            window.getAttributes().width = ViewUtils.getWidth(0.8f);
        }

        tvTitle = findViewById(R.id.title);
        tvMessage = findViewById(R.id.message);
        tvNegative = findViewById(R.id.negative);
        tvPositive = findViewById(R.id.positive);


    }

    public void setTitleCompat(String title) {
        tvTitle.setText(title);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    /**
     * Can be called again to replace the text and handler; it also forces the button visible,
     * which only these two setters do.
     */
    public void setNegative(String text, final DialogInterface.OnClickListener negativeListener) {
        tvNegative.setText(text);
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    // which is 0 here and 1 for the positive button, not
                    // DialogInterface.BUTTON_NEGATIVE or BUTTON_POSITIVE, so listeners must
                    // compare against these numbers.
                    negativeListener.onClick(MakeSureDialog.this, 0);
                }
                // Dismisses after the listener returns, and also when no listener was given.
                dismiss();
            }
        });
        tvNegative.setVisibility(View.VISIBLE);
    }

    public void setPositive(String text, final DialogInterface.OnClickListener positiveListener) {
        tvPositive.setText(text);
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(MakeSureDialog.this, 1);
                }
                dismiss();
            }
        });
        tvPositive.setVisibility(View.VISIBLE);
    }

    public static class Builder {
        private MakeSureDialog dialog;
        private String title;
        private String message;
        private String positive;
        private String negative;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;

        /**
         * The dialog exists from the start, so each create() call re-applies the stored fields to
         * the same instance and returns it.
         */
        public Builder(Context context) {
            dialog = new MakeSureDialog(context);
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder negative(String text, DialogInterface.OnClickListener listener) {
            this.negative = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder positive(String text, DialogInterface.OnClickListener listener) {
            this.positive = text;
            this.positiveListener = listener;
            return this;
        }

        public MakeSureDialog create() {
            // Title and message are applied even when never set, passing null to setText.
            dialog.setTitleCompat(title);
            dialog.setMessage(message);
            if (!TextUtils.isEmpty(positive)) {
                // A null listener still yields a button that just dismisses.
                dialog.setPositive(positive, positiveListener);
            }
            if (!TextUtils.isEmpty(negative)) {
                dialog.setNegative(negative, negativeListener);
            }
            return dialog;
        }
    }
}
