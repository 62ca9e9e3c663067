package app.adfree;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import winter.whatsapp.statussaver.R;

/**
 * View binding for layout_navigation, reached through the navigation_layout include.
 */
public final class BottomNavBinding {
    private final View rootView;
    public final BottomNavigationView bottomNavigation;

    private BottomNavBinding(View rootView, BottomNavigationView bottomNavigation) {
        this.rootView = rootView;
        this.bottomNavigation = bottomNavigation;
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * The include's id replaces the id of the included root, so a root that is itself the
     * navigation view is taken as is.
     */
    public static BottomNavBinding bind(View rootView) {
        // Otherwise the navigation view is searched for inside the included layout. It is null
        // when neither matches.
        BottomNavigationView bottomNavigation = rootView instanceof BottomNavigationView
                ? (BottomNavigationView) rootView : rootView.findViewById(R.id.bottom_navigation);
        // The root is kept as passed, whether it is the navigation view or its parent.
        return new BottomNavBinding(rootView, bottomNavigation);
    }
}
