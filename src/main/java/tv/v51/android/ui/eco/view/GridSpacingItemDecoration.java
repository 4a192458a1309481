/*
 * Spaces items of view type 0 as a two-column grid in a RecyclerView whose adapter is a
 * BaseRecyclerAdapter. Other view types, such as headers, get no offset, and dp sizes are
 * converted to pixels once in the constructor.
 */
package tv.v51.android.ui.eco.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import tv.v51.android.view.BaseRecyclerAdapter;
import unnamed.IntUtils;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int edgeSpacing;
    private int horizontalSpacing;
    private int verticalSpacing;

    public GridSpacingItemDecoration(Context context){
        this(context, 10, 8);
    }

    public GridSpacingItemDecoration(Context context, int verticalSpacing,  int horizontalSpacing){
        this.verticalSpacing = IntUtils.toPx(context, verticalSpacing);
        this.horizontalSpacing = IntUtils.toPx(context, horizontalSpacing);
        edgeSpacing = 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) parent.getAdapter();
        int viewPosition = parent.getChildAdapterPosition(view);
        int itemViewType = adapter.getItemViewType(viewPosition);
        if (itemViewType == 0){
            // two-column grid: even positions sit in the left column
            int truePosition =  viewPosition - adapter.getHeaderCount();
            outRect.left = truePosition % 2 == 0 ? edgeSpacing : horizontalSpacing/2;
            outRect.right = truePosition % 2 == 0 ? horizontalSpacing/2 : edgeSpacing;
            outRect.bottom = verticalSpacing;
            // Only the first row, indices 0 and 1, gets a top margin, and it uses the horizontal
            // spacing value.
            if (truePosition <= 1){
                outRect.top = horizontalSpacing;
            }
        }
    }
}
