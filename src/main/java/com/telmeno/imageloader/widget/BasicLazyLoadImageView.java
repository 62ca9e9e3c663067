/*
 * Image view that loads a URL through its base class and falls back to a default image when the
 * URL is empty. A bitmap is applied only when its tag matches the current request. Each load also
 * adds the URL to the ImageLoader's shared tracked set or removes it.
 */
package com.telmeno.imageloader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.adfree.ImageLoader;

public class BasicLazyLoadImageView extends BaseLazyLoadImageView {

	
    public interface  BitmapProcessor {

    }
	
    /**
     * A value of 0 means there is no default resource, so showDefaultImage uses a transparent
     * drawable instead.
     */
    public int defaultResource = 0;


	public BasicLazyLoadImageView(Context context) {
		super(context);
	}

	public BasicLazyLoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final boolean applyBitmapIfTagMatches(Bitmap bitmap, String tag) {
		// Ignores a bitmap whose tag differs from currentTag, such as the result of an older
		// request. A null tag throws here.
		if(tag.equals(currentTag)) {
			setImageBitmap(bitmap, tag);
			return true;
		}
		return false;
	}

	@Override
	public void showDefaultImage() {
		if (defaultResource == 0) {
			this.setImageDrawable(new ColorDrawable(Color.TRANSPARENT), null);
		}else {
			setImageResource(defaultResource);
		}
	}

	@Override
    public final void loadImage(String url) {
        // Plain loads always remove the URL from the tracked set.
        trackAndLoad(url, false);
    }

    // Adds the url to the loader's tracked set or removes it, then loads it or shows the default image.
    public final void trackAndLoad(String url, boolean track) {
		if (track) {
			ImageLoader.getInstance().getTrackedUrls().add(url);
		}else {
			ImageLoader.getInstance().getTrackedUrls().remove(url);
		}
        // TextUtils.isEmpty also treats null as empty, so a null URL shows the default image
        // instead of loading.
        if(TextUtils.isEmpty(url)) {
            showDefaultImage();
        } else {
			super.loadImage(url);
        }   
    }
    
	
    public void setDefaultResource(int resId) {
        defaultResource = resId;
    }
	
    public void setIProcessBitmap(BitmapProcessor imp) {

    }
    
    
}
