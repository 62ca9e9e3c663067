/*
 * Sets each grid cell's offsets from its column, found as adapter position modulo span count, so
 * each gap between columns is split between the two neighbours and the outer sides get the edge
 * value.
 */
package app.adfree;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid spacing: horizontal between columns, vertical between rows, edge at the left of the first
 * column and the right of the last one.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;
    private final int edge;

    public SpacingDecoration(int horizontal, int vertical, int edge) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.edge = edge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Any layout manager other than a grid counts as one column, so every item gets edge on
        // both sides.
        int spanCount = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        // Assumes each item takes one span; with 2 spans, position 5 is column 1, the last, so it
        // gets horizontal/2 on the left and edge on the right.
        int column = parent.getChildAdapterPosition(view) % spanCount;
        outRect.left = column == 0 ? edge : horizontal / 2;
        outRect.right = column == spanCount - 1 ? edge : horizontal / 2;
        // Half the gap above and below gives a full vertical gap between rows; integer division
        // drops the odd pixel, so 9 gives 4 on each side.
        outRect.top = vertical / 2;
        outRect.bottom = vertical / 2;
    }
}
