/*
 * Inflates activity_gallery and looks up its toolbar, pager and ad container once, so the gallery
 * screen reads these fields instead of calling findViewById again; getRoot is the view to attach.
 */
package app.adfree;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import winter.whatsapp.statussaver.R;

/**
 * View binding for layout activity_gallery.
 */
public final class ActivityGalleryBinding {
    private final View rootView;
    public final Toolbar toolbar;
    public final ViewPager pager;
    public final LinearLayout adContainer;

    private ActivityGalleryBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.pager = rootView.findViewById(R.id.pager);
        this.adContainer = rootView.findViewById(R.id.ad_container);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityGalleryBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's own layout attributes are not applied until the caller
        // attaches getRoot, for example through setContentView; an id the layout lacks leaves its
        // field null.
        return new ActivityGalleryBinding(inflater.inflate(R.layout.activity_gallery, null, false));
    }
}
