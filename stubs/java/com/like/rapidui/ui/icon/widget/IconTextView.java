// Stand-in for the rapidui library's com.like.rapidui.ui.icon.widget.IconTextView: a TextView in
// which each icon-font token "{fa-...}" shows as one solid placeholder circle in the text colour;
// getNormalText() gives the text as it was set, tokens included.
package com.like.rapidui.ui.icon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IconTextView extends TextView {
    private static final Pattern ICON = Pattern.compile("\\{fa-[^}]+\\}");

    private CharSequence mNormalText;

    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mNormalText = text;
        super.setText(withIcons(text), type);
    }

    public void setNormalText(String text) {
        setText(text);
    }

    /** The text as set (with its "{fa-...}" tokens), or null when null was set. */
    public CharSequence getNormalText() {
        return mNormalText;
    }

    private static CharSequence withIcons(CharSequence text) {
        if (text == null) return null;
        Matcher matcher = ICON.matcher(text);
        if (!matcher.find()) return text;
        SpannableString spannable = new SpannableString(text.toString());
        do {
            spannable.setSpan(new IconSpan(), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } while (matcher.find());
        return spannable;
    }

    /** Draws a token as a filled circle, one text size wide, in the paint's (text) colour. */
    private static class IconSpan extends ReplacementSpan {
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) paint.getFontMetricsInt(fm);
            return Math.round(paint.getTextSize());
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            float size = paint.getTextSize();
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float centerY = y + (metrics.ascent + metrics.descent) / 2f;
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x + size / 2f, centerY, size * 0.4f, paint);
            paint.setStyle(style);
        }
    }
}
