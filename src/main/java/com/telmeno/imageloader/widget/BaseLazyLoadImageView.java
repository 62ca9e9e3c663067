package com.telmeno.imageloader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Image view that loads a url with Glide and hands the bitmap to the subclass, which keeps it only
 * if the url is still the current one.
 */
public abstract class BaseLazyLoadImageView extends ImageView {
    // The url last passed to loadImage.
    protected String currentTag;

    public BaseLazyLoadImageView(Context context) {
        super(context);
    }

    public BaseLazyLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract boolean applyBitmapIfTagMatches(Bitmap bitmap, String tag);

    public abstract void showDefaultImage();

    /**
     * tag is not used here; only the bitmap reaches the view.
     */
    public void setImageBitmap(Bitmap bitmap, String tag) {
        super.setImageBitmap(bitmap);
    }

    /**
     * tag is not used here either.
     */
    public void setImageDrawable(Drawable drawable, String tag) {
        super.setImageDrawable(drawable);
    }

    /**
     * Shows the default image until the bitmap arrives; Glide delivers it on the main thread.
     */
    public void loadImage(final String url) {
        // Set before the request, so a result for an older url fails the subclass's tag check.
        currentTag = url;
        showDefaultImage();
        // Each call starts a new target. The url captured here, not currentTag, is what the
        // subclass compares.
        Glide.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Passes the url this request was made for. The returned boolean is ignored.
                applyBitmapIfTagMatches(resource, url);
            }

            // Left empty: the target keeps no reference of its own to release.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
