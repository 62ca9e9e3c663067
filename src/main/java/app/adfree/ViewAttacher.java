package app.adfree;

import android.view.View;
import android.view.ViewGroup;

/**
 * Places a full ad view into a parent and records a position index.
 */
public interface ViewAttacher {
    void attachView(ViewGroup viewGroup, View fullAdView);

    void setPosition(int i);
}
