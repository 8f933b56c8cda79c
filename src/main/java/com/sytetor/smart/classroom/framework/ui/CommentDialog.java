/*
 * Bottom-anchored, full-width input dialog that hands the typed text to an OnCommitListener when
 * the send view is tapped. Views are looked up in onCreate rather than the constructor, so mCommit
 * and mEditText stay null until the dialog is first shown. The listener field, by contrast, is
 * read at click time and may be set before or after showing.
 */
package com.sytetor.smart.classroom.framework.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.framework.utils.ViewUtils;

/**
 * @Description 输入评论对话框
 */
public class CommentDialog extends Dialog {
    private TextView mCommit;
    private EditText mEditText;
    private OnCommitListener onCommitListener;

    /**
     * Uses the inputDialog style as the theme.
     */
    public CommentDialog(Context context) {
        this(context, R.style.inputDialog);
    }

    public CommentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment);

        Window window = getWindow();
        if (window != null) {
            window.getAttributes().width = ViewUtils.getWidth(1.0f);
            window.setGravity(Gravity.BOTTOM);
        }
        mCommit = findViewById(R.id.tv_send);
        mEditText = findViewById(R.id.et_comment);

        initListener();
    }

    private void initListener() {
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 按下返回键取消界面
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    // Only the first back press (repeat count 0) cancels; returning false still
                    // lets the default back handling run.
                    cancel();
                }
                return false;
            }
        });
        mCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCommitListener != null) {
                    // Sends the current text as is, even when empty; the dialog is neither cleared
                    // nor dismissed afterwards.
                    onCommitListener.onCommit(mEditText.getText().toString());
                }
            }
        });
    }

    public interface OnCommitListener {
        void onCommit(String comment);
    }

    public void setOnCommitListener(OnCommitListener listener) {
        this.onCommitListener = listener;
    }

}
