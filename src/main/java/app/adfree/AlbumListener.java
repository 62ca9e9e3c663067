package app.adfree;

import android.view.View;

/**
 * Callbacks of AlbumAdapter's cells.
 */
public interface AlbumListener {
    void onItemClick(View view, int pos);

    /**
     * Return true to consume the long click, as with View.OnLongClickListener.
     */
    boolean onItemLongClick(View view, int pos);

    /**
     * Called each time the cell at pos is bound.
     */
    void onScrolled(int pos);
}
