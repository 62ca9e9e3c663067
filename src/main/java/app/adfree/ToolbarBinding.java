package app.adfree;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import winter.whatsapp.statussaver.R;

/**
 * View binding for layout_toolbar, reached through an include (toolbar_layout or app_bar).
 */
public final class ToolbarBinding {
    private final View rootView;
    public final Toolbar toolbar;

    private ToolbarBinding(View rootView, Toolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * The include's id replaces the id of the included root, so a root that is itself the toolbar
     * is taken as is.
     */
    public static ToolbarBinding bind(View rootView) {
        // Otherwise the toolbar is searched for inside the included layout. It is null when
        // neither matches.
        Toolbar toolbar = rootView instanceof Toolbar ? (Toolbar) rootView : rootView.findViewById(R.id.toolbar);
        return new ToolbarBinding(rootView, toolbar);
    }
}
