// Stand-in for MPAndroidChart 3's com.github.mikephil.charting.charts.LineChart: a plain View that
// keeps its LineData and draws each set as a polyline with dots (and values), the X labels at the
// bottom through the axis formatter and the left axis labels, in the theme's secondary text colour;
// with no data (or no entries) it shows the no-data text. No touch, zoom or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.Locale;

public class LineChart extends View {
    private LineData mData;
    private String mNoDataText = "No chart data available.";
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * Kept only so callers can set it; this stub never draws the right axis, whereas
     * MPAndroidChart draws right axis labels by default.
     */
    private final YAxis mAxisRight = new YAxis();

    private final float mDensity;
    private final int mTextColor;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        mTextColor = a.getColor(0, Color.GRAY);
        a.recycle();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(Color.LTGRAY);
        mGridPaint.setStrokeWidth(mDensity);
    }

    public void setData(LineData data) {
        mData = data;
    }

    public LineData getData() {
        return mData;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** The stand-in draws no description. */
    public void setDescription(Description description) {
    }

    /** The stand-in does not zoom. */
    public void setScaleYEnabled(boolean enabled) {
    }

    /** The stand-in always shows the whole X range, so there is no viewport to move. */
    public void moveViewToX(float xValue) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText == null ? "" : mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }

        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMax - xMin < 1e-6f) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        if (mAxisLeft.isAxisMinCustom()) {
            yMin = mAxisLeft.getAxisMinimum();
        }
        if (yMax - yMin < 1e-6f) {
            yMax = yMin + 1f;
        }
        // Headroom is added only above the data, so the lowest point sits on the bottom edge
        // unless a custom minimum is set; MPAndroidChart's YAxis by default also leaves 10% below.
        yMax += (yMax - yMin) * 0.1f;

        float pad = 8 * mDensity;
        float textH = mTextPaint.getTextSize();
        float left = pad + (mAxisLeft.isEnabled() ? mTextPaint.measureText(format(yMax)) + pad : 0);
        float right = getWidth() - pad;
        // X labels are drawn only for the BOTTOM position, so with the default TOP position this
        // stub shows none, whereas MPAndroidChart draws them along the top.
        boolean labelsBottom = mXAxis.isEnabled() && mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float top = pad + textH;
        float bottom = getHeight() - pad - (labelsBottom ? textH + pad : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        float w = right - left, h = bottom - top;

        // Y labels and horizontal grid lines, 5 steps.
        mTextPaint.setColor(mTextColor);
        // Always six Y labels; the left axis's label count is ignored here, unlike MPAndroidChart,
        // which uses it.
        for (int i = 0; i <= 5; i++) {
            float value = yMin + (yMax - yMin) * i / 5f;
            float y = bottom - h * i / 5f;
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(left, y, right, y, mGridPaint);
            }
            if (mAxisLeft.isEnabled()) {
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label(mAxisLeft, value), left - pad / 2, y + textH / 3, mTextPaint);
            }
        }
        // Only these two border lines are drawn; MPAndroidChart also draws vertical X grid lines
        // by default.
        canvas.drawLine(left, top, left, bottom, mGridPaint);
        canvas.drawLine(left, bottom, right, bottom, mGridPaint);

        // X labels at multiples of the step, at most labelCount of them.
        float granularity = mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1f;
        float step = (xMax - xMin) / Math.max(1, mXAxis.getLabelCount() - 1);
        step = Math.max(granularity, (float) Math.ceil(step / granularity) * granularity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (float v = (float) Math.ceil(xMin / step) * step; labelsBottom && v <= xMax + 1e-3f; v += step) {
            float x = left + (v - xMin) / (xMax - xMin) * w;
            canvas.drawText(label(mXAxis, v), x, bottom + pad + textH, mTextPaint);
        }

        // Each set as a polyline with dots and values.
        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getValues()) {
                float x = left + (e.getX() - xMin) / (xMax - xMin) * w;
                float y = bottom - (e.getY() - yMin) / (yMax - yMin) * h;
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(set.getLineWidth() * mDensity);
            canvas.drawPath(path, mLinePaint);
            for (Entry e : set.getValues()) {
                float x = left + (e.getX() - xMin) / (xMax - xMin) * w;
                float y = bottom - (e.getY() - yMin) / (yMax - yMin) * h;
                mDotPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, 4 * mDensity, mDotPaint);
                mDotPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, 2 * mDensity, mDotPaint);
                if (set.isDrawValuesEnabled()) {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(format(e.getY()), x, y - 6 * mDensity, mTextPaint);
                }
            }
        }
    }

    private String label(AxisBase axis, float value) {
        return axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value, axis) : format(value);
    }

    private static String format(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }
}
