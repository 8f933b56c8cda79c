/*
 * Draws a row of childCount filled dots, numbered from 1, over the view's background, and enlarges
 * and recolours the one at position. The size comes from onSizeChanged and the radius and colours
 * from XML attributes; onDraw places the row according to the align type. dispatchTouchEvent
 * reuses the offset and spacing from the last onDraw to map a tap's x to a dot, then notifies
 * OnItemChangedListener.
 */
package com.sytetor.smart.classroom.framework.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sytetor.smart.classroom.R;

public class Indicator extends ImageView {
    public final int RIGHT = 3;
    public final int CENTER = 2;
    public final int LEFT = 1;
    /**
     * 当前位置
     */
    private int position = 1;
    /**
     * 圆点数
     */
    private int childCount = 5;
    /**
     * 控件宽高
     */
    private int width = 0, height = 30;
    /**
     * 岗位布局位置
     * LEFT CENTER RIGHT view当前宽度
     */
    private int layoutType = 0;
    /**
     * item尺寸
     */
    private int itemSize = 0;
    /**
     * 其他item颜色
     */
    private int itemColor = Color.GRAY;
    /**
     * 选中的item颜色
     */
    private int itemSelectedColor = Color.WHITE;
    /**
     * Recomputed on every onDraw and read by dispatchTouchEvent, so hit testing follows the layout
     * of the last draw.
     */
    private float offset = 0;//item的起始x位置
    private float totalDistance = 0;
    private boolean enableClick = false;
    private float makeBig = 1.0f;
    private Paint mPaint;
    private OnItemChangedListener onItemChangedListener;

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取XML定义的属性值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Indicator);
        int bgColor = typedArray.getColor(R.styleable.Indicator_indicatorBgColor, Color.parseColor("#55333333"));
        layoutType = typedArray.getInt(R.styleable.Indicator_indicatorAlignType, CENTER);
        // Read with getInt, so the attribute is a plain pixel count rather than a dimension; it
        // serves as the dot radius.
        itemSize = typedArray.getInt(R.styleable.Indicator_indicatorItemSize, 9);
        itemColor = typedArray.getColor(R.styleable.Indicator_indicatorItemColor, Color.GRAY);
        itemSelectedColor = typedArray.getColor(R.styleable.Indicator_indicatorItemSelectedColor, Color.WHITE);
        typedArray.recycle();
        setBackgroundColor(bgColor);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * 设置是否可以点击切换
     *
     * @param enableClick
     */
    public void setEnableClick(boolean enableClick) {
        this.enableClick = enableClick;
    }

    public boolean isEnableClick() {
        return enableClick;
    }

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stores the measured size for onDraw and fixes totalDistance at 3, so dot centres sit
        // itemSize * 3 apart.
        width = w;
        height = h;
        //需要留间隔   3半径的间距
        totalDistance = 1 + 2;

        super.onSizeChanged(w, h, oldw, oldh);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        //画实心圆
        switch (layoutType) {
            case LEFT:
                offset = 0;
                break;
            case CENTER:
                // Puts the middle dot on width / 2 (integer division). With width 300, itemSize 9
                // and 5 dots, offset = 150 - 9 * 6 * 3 / 2 = 69, and the centres fall at 96, 123,
                // 150, 177 and 204.
                offset = width / 2 - itemSize * (childCount + 1) * totalDistance / 2f;
                break;
            case RIGHT:
                // Leaves one spacing after the last dot: the same numbers give offset = 300 - 162
                // = 138 and a last centre at 273.
                offset = width - itemSize * (childCount + 1) * totalDistance / 2f * 2;
                break;
        }
        for (int index = 1; index <= childCount; index++) {
            if (index == position) {
                mPaint.setColor(itemSelectedColor);
                // The selected dot is drawn with radius itemSize * 1.3.
                makeBig = 1.3f;
            } else {
                mPaint.setColor(itemColor);
                makeBig = 1.0f;
            }
            canvas.drawCircle(offset + index * (itemSize * totalDistance), height / 2, itemSize * makeBig, mPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && enableClick) {
            float x = ev.getX();
            // item的个数为childCount，除了最后一个item，其他每个item加上半径长度，再加上两个item(当前item与下一个item)空的距离，表示只有处于这个范围内，才是响应此item点击时间
            for (int index = 1; index <= childCount; index++) {
                // The lower bound ignores index, so the first index whose upper bound exceeds x
                // wins. Dot i takes the strip from offset + (i - 0.5) * step to offset + (i + 0.5)
                // * step, with step = itemSize * 3. With offset 69 and step 27, x = 130 fails i =
                // 1 (limit 109.5) and matches i = 2 (limit 136.5).
                if (x < (offset + (index + 0.5) * (itemSize * totalDistance)) && (offset + itemSize * totalDistance * 0.5) < x) {
                    // The listener hears only real changes and runs before position is updated.
                    if (onItemChangedListener != null && position != index) {
                        onItemChangedListener.OnItemChanged(index);
                    }
                    position = index;
                    invalidate();
                    return true;
                }
            }
        }
        // Every event is consumed here and never passed to super, whether or not clicks are
        // enabled.
        return true;
    }

    public OnItemChangedListener getOnItemChangedListener() {
        return onItemChangedListener;
    }

    public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
        invalidate();
    }

    public int getCurrentPosition() {
        return position;
    }

    public void setCurrentPosition(int currentPosition) {
        // No range check; the listener gets the new value before the field changes, and only when
        // it differs.
        if (onItemChangedListener != null && this.position != currentPosition) {
            onItemChangedListener.OnItemChanged(currentPosition);
        }
        this.position = currentPosition;
        invalidate();
    }

    public interface OnItemChangedListener {
        void OnItemChanged(int position);
    }
}
