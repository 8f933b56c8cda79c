// Stand-in for the rapidui library's com.like.rapidui.ui.picasso.transformation.AdapterTransformation:
// a Picasso transformation scaling the picture to the given width, keeping its aspect ratio.
package com.like.rapidui.ui.picasso.transformation;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class AdapterTransformation implements Transformation {
    private final int mWidth;

    public AdapterTransformation(int width) {
        mWidth = width;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (mWidth <= 0 || source.getWidth() == mWidth) return source;
        int height = Math.max(1, Math.round(source.getHeight() * (float) mWidth / source.getWidth()));
        Bitmap result = Bitmap.createScaledBitmap(source, mWidth, height, true);
        if (result != source) source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "AdapterTransformation(" + mWidth + ")";
    }
}
