// Stand-in for com.azoft.carousellayoutmanager.CenterScrollListener (no registry serves it): when a scroll comes to
// rest, it scrolls the carousel on until the nearest item sits in the centre.
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager instanceof CarouselLayoutManager) {
            int offset = ((CarouselLayoutManager) layoutManager).getOffsetToCenter();
            if (offset != 0) {
                recyclerView.smoothScrollBy(offset, 0);
            }
        }
    }
}
