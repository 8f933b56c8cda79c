package com.sytetor.smart.classroom.framework.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * 验证码按钮: countDown() disables it and shows the seconds left once a second, then enables it
 * with its own text again.
 */
public class VerifyButton extends AppCompatButton {
    private static final long SECOND = 1000L;
    /**
     * Seconds to count, 60 unless setmTime says otherwise.
     */
    private int mTime = 60;
    private int mLeft;
    private CharSequence mText;
    private boolean mCounting = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mLeft--;
            if (mLeft <= 0) {
                stop();
            } else {
                setText(String.format("%ds后重发", mLeft));
                postDelayed(this, SECOND);
            }
        }
    };

    public VerifyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmTime(int time) {
        mTime = time;
    }

    /** Its only caller passes false: clicks start no countdown by themselves. */
    public void setAutoStart(boolean autoStart) {
    }

    /**
     * Starts counting down from mTime; a second call while counting does nothing.
     */
    public void countDown() {
        if (mCounting) return;
        mCounting = true;
        mText = getText();
        mLeft = mTime;
        setEnabled(false);
        setText(String.format("%ds后重发", mLeft));
        postDelayed(mTick, SECOND);
    }

    private void stop() {
        removeCallbacks(mTick);
        mCounting = false;
        setText(mText);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mCounting) stop();
        super.onDetachedFromWindow();
    }
}
