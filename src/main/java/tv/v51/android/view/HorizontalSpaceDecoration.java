/*
 * Gives every item except the first a left offset of spaceDp in pixels, so gaps appear only
 * between items and never before the first one or after the last.
 */
package tv.v51.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space in dp between the items of a horizontal list.
 */
public class HorizontalSpaceDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public HorizontalSpaceDecoration(Context context, int spaceDp) {
        space = (int) (spaceDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no gap, and neither does NO_POSITION (-1), for example a view that is
        // being removed.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = space;
        }
    }
}
