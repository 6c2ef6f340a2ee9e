package com.renrovex.cinepic.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales a bitmap down to fit within width x height, keeping its
 * aspect ratio. Smaller bitmaps are returned unchanged.
 */
public class FitToSizeTransform implements Transformation {
    private final String mName;
    private final int mWidth;
    private final int mHeight;

    public FitToSizeTransform(String name, int width, int height) {
        mName = name;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        float scale = Math.min((float) mWidth / source.getWidth(), (float) mHeight / source.getHeight());
        if (scale >= 1f) {
            return source;
        }
        Bitmap result = Bitmap.createScaledBitmap(source,
                Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        // Picasso requires the source to be recycled when another bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "fit_" + mName + "_" + mWidth + "x" + mHeight;
    }
}
