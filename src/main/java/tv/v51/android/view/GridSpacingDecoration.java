package tv.v51.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing in dp between the cells of a grid: verticalSpacing between rows, horizontalSpacing
 * between columns, none at the outer edges; every column keeps the same width. Rows that take
 * the whole width (headers, footers) get none.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int verticalSpacing;
    private int horizontalSpacing;

    public GridSpacingDecoration(Context context, int verticalSpacing, int horizontalSpacing) {
        float density = context.getResources().getDisplayMetrics().density;
        this.verticalSpacing = (int) (verticalSpacing * density);
        this.horizontalSpacing = (int) (horizontalSpacing * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        int column = 0;
        int spanSize = 1;
        int row = position;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
            spanCount = manager.getSpanCount();
            column = lookup.getSpanIndex(position, spanCount);
            spanSize = lookup.getSpanSize(position);
            row = lookup.getSpanGroupIndex(position, spanCount);
        }
        if (spanSize >= spanCount && spanCount > 1) {
            return;
        }
        // Each cell gives up the same total width, e.g. 3 columns 8 px apart: 0/5, 3/3, 5/0.
        outRect.left = column * horizontalSpacing / spanCount;
        outRect.right = horizontalSpacing - (column + spanSize) * horizontalSpacing / spanCount;
        if (row > 0) {
            outRect.top = verticalSpacing;
        }
    }
}
