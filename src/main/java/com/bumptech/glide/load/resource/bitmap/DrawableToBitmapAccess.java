package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Reaches the package-private DrawableToBitmapConverter from app.adfree.DrawableTransformation.
 */
public final class DrawableToBitmapAccess {
    /**
     * Static access only; never instantiated.
     */
    private DrawableToBitmapAccess() {
    }

    /**
     * Returns null when the drawable cannot be drawn to a bitmap.
     */
    public static Resource<Bitmap> convert(BitmapPool bitmapPool, Drawable drawable, int width, int height) {
        // Compiles only because this class shares the converter's package. width and height are
        // passed through unchanged.
        return DrawableToBitmapConverter.convert(bitmapPool, drawable, width, height);
    }
}
