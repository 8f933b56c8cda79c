// Stand-in for the rapidui library's com.like.rapidui.ui.icon.widget.IconFontWrapLayout: a row
// (LinearLayout) of icon, title and right text, each an IconTextView, set from the XML attributes
// ifwIcon / ifwTitle or by the setters (each returning the row) followed by commit(). Icon and
// title take the theme's text colour; while the row is selected it shows the setIconSelected()
// icon, and both take the selected colour. With android:orientation="vertical" the three are
// stacked and centred.
package com.like.rapidui.ui.icon.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.like.rapidui.R;

public class IconFontWrapLayout extends LinearLayout {
    private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");
    private static final int COLOR_RIGHT = Color.parseColor("#999999");

    private final IconTextView mIconView;
    private final IconTextView mTitleView;
    private final IconTextView mRightView;
    private final ColorStateList mNormalColors;
    private String mIcon;
    private String mIconSelected;
    private String mTitle;
    private String mRightText;

    public IconFontWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean vertical = getOrientation() == VERTICAL;
        setGravity(vertical ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());

        mIconView = new IconTextView(context);
        mIconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (!vertical) iconParams.rightMargin = gap;
        addView(mIconView, iconParams);

        mTitleView = new IconTextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, vertical ? 12 : 15);
        mNormalColors = mTitleView.getTextColors();
        addView(mTitleView, vertical
                ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mRightView = new IconTextView(context);
        mRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mRightView.setTextColor(COLOR_RIGHT);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (!vertical) rightParams.leftMargin = gap;
        addView(mRightView, rightParams);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconFontWrapLayout);
        mIcon = a.getString(R.styleable.IconFontWrapLayout_ifwIcon);
        mTitle = a.getString(R.styleable.IconFontWrapLayout_ifwTitle);
        a.recycle();
        commit();
    }

    public IconFontWrapLayout setIcon(String icon) {
        mIcon = icon;
        return this;
    }

    /** The icon shown while the row is selected. */
    public IconFontWrapLayout setIconSelected(String icon) {
        mIconSelected = icon;
        return this;
    }

    public IconFontWrapLayout setTitle(String title) {
        mTitle = title;
        return this;
    }

    public IconFontWrapLayout setRightText(String text) {
        mRightText = text;
        return this;
    }

    /** Shows what the setters set. */
    public void commit() {
        mTitleView.setText(mTitle);
        mRightView.setText(mRightText);
        showIcon();
    }

    public IconTextView getRightView() {
        return mRightView;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        showIcon();
    }

    private void showIcon() {
        String icon = isSelected() && mIconSelected != null ? mIconSelected : mIcon;
        ColorStateList color = isSelected() ? ColorStateList.valueOf(COLOR_SELECTED) : mNormalColors;
        mIconView.setVisibility(TextUtils.isEmpty(icon) ? GONE : VISIBLE);
        mIconView.setTextColor(color);
        mIconView.setText(icon);
        mTitleView.setTextColor(color);
    }
}
