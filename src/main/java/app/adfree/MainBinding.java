/*
 * Inflates the main layout and binds its toolbar and bottom navigation includes through
 * ToolbarBinding and BottomNavBinding, so each include's views are reached through one nested
 * field.
 */
package app.adfree;

import android.view.LayoutInflater;
import android.view.View;

import winter.whatsapp.statussaver.R;

/**
 * View binding for layout main; the fragment container (R.id.container) is used by id only.
 */
public final class MainBinding {
    private final View rootView;
    public final ToolbarBinding toolbarLayout;
    public final BottomNavBinding navigationLayout;

    private MainBinding(View rootView) {
        this.rootView = rootView;
        this.toolbarLayout = ToolbarBinding.bind(rootView.findViewById(R.id.toolbar_layout));
        // navigation_layout is the include's id, so the view found here may itself be the
        // BottomNavigationView.
        this.navigationLayout = BottomNavBinding.bind(rootView.findViewById(R.id.navigation_layout));
    }

    public View getRoot() {
        return rootView;
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent; the caller attaches getRoot.
        return new MainBinding(inflater.inflate(R.layout.main, null, false));
    }
}
