/*
 * Draws a grey track and a blue arc over it, with the progress number centred inside. setMax and
 * setProgress store the value and call invalidate, so onDraw recomputes the geometry from the
 * current size and padding on each pass.
 */
package com.sytetor.smart.classroom.framework.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆弧进度: a 270° track open at the bottom, the part progress/max of it coloured, and the value in
 * the middle.
 */
public class ArcProgress extends View {
    /**
     * Canvas angles run clockwise from three o'clock, so starting at 135° and sweeping 270° ends
     * at 45°, which leaves the gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private int mMax = 100;
    private int mProgress = 0;
    private final Paint mTrackPaint;
    private final Paint mArcPaint;
    private final Paint mTextPaint;
    private final RectF mOval = new RectF();

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setStrokeWidth(4 * density);
        mTrackPaint.setColor(Color.parseColor("#E0E0E0"));
        // Copies the track's stroke settings, so only the colour differs.
        mArcPaint = new Paint(mTrackPaint);
        mArcPaint.setColor(Color.parseColor("#1976D2"));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.parseColor("#1976D2"));
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Kept between 0 and max.
     */
    public void setProgress(int progress) {
        // The value is clamped against the max in force now, and a later setMax does not re-clamp
        // it; with max 100, 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) return;
        float stroke = mTrackPaint.getStrokeWidth();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The stroke is centred on the path, so subtracting the full stroke width keeps it inside
        // the view; for example, size 200 and stroke 8 give radius 92.
        float radius = size / 2f - stroke;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE, false, mTrackPaint);
        if (mProgress > 0) {
            // For example, progress 40 of 100 sweeps 270 × 40 / 100 = 108°.
            canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE * mProgress / mMax, false, mArcPaint);
        }
        mTextPaint.setTextSize(size * 0.3f);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Ascent is negative, so this centres the glyphs on cy; for example, ascent -30 and
        // descent 8 give a baseline of cy + 11.
        float baseline = cy - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(String.valueOf(mProgress), cx, baseline, mTextPaint);
    }
}
