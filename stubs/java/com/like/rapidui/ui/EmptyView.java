// Part of the stand-in for the rapidui library's base list screens (com.like.rapidui.ui): the view
// a list shows while it has no rows, a centred message (setMessage) that screens may make clickable.
package com.like.rapidui.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class EmptyView {
    private final TextView mView;

    public EmptyView(Context context) {
        mView = new TextView(context);
        mView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());
        mView.setPadding(padding, padding, padding, padding);
        mView.setGravity(Gravity.CENTER);
        mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mView.setTextColor(Color.parseColor("#999999"));
        mView.setText("暂无数据");
    }

    public void setMessage(String message) {
        mView.setText(message);
    }

    public View getView() {
        return mView;
    }
}
