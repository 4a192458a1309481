// Stand-in for com.azoft.carousellayoutmanager.CarouselLayoutManager (no registry serves it): lays the items out side
// by side in a horizontal row (the orientation the app asks for), the current item in the middle, so many on each
// side as the maximum of visible items; with circleLayout the row wraps round without end. After each layout the
// PostLayoutListener may scale and shift each child, and the listeners hear when another item comes to the centre.
package com.azoft.carousellayoutmanager;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    public interface PostLayoutListener {
        ItemTransformation transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    private final int orientation;
    private final boolean circleLayout;
    private final List<OnCenterItemSelectionListener> selectionListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = 2;
    /** Distance scrolled, in pixels: item i is in the centre when it equals i * itemWidth. */
    private int scrollOffset;
    private int itemWidth;
    private int itemHeight;
    private int centerItem = RecyclerView.NO_POSITION;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        this.orientation = orientation;
        this.circleLayout = circleLayout;
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        selectionListeners.add(listener);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        // All items take the size of the first.
        detachAndScrapAttachedViews(recycler);
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        itemWidth = getDecoratedMeasuredWidth(first);
        itemHeight = getDecoratedMeasuredHeight(first);
        detachAndScrapView(first, recycler);
        if (!circleLayout) {
            scrollOffset = Math.max(0, Math.min(scrollOffset, (itemCount - 1) * itemWidth));
        }
        fill(recycler, itemCount);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || itemWidth == 0) {
            return 0;
        }
        int consumed = dx;
        if (!circleLayout) {
            int target = Math.max(0, Math.min(scrollOffset + dx, (state.getItemCount() - 1) * itemWidth));
            consumed = target - scrollOffset;
        }
        scrollOffset += consumed;
        fill(recycler, state.getItemCount());
        return consumed;
    }

    /**
     * The scroll, in pixels, that brings the item nearest the centre into it.
     */
    int getOffsetToCenter() {
        if (itemWidth == 0) {
            return 0;
        }
        return Math.round((float) scrollOffset / itemWidth) * itemWidth - scrollOffset;
    }

    private void fill(RecyclerView.Recycler recycler, int itemCount) {
        detachAndScrapAttachedViews(recycler);

        final float center = itemWidth == 0 ? 0 : (float) scrollOffset / itemWidth;
        List<Integer> slots = new ArrayList<>();
        for (int i = (int) Math.floor(center) - maxVisibleItems; i <= (int) Math.ceil(center) + maxVisibleItems; i++) {
            if (circleLayout || (i >= 0 && i < itemCount)) {
                slots.add(i);
            }
        }
        // The farthest are added first, so the centre item is drawn on top.
        Collections.sort(slots, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Float.compare(Math.abs(b - center), Math.abs(a - center));
            }
        });

        int widthNoPadding = getWidth() - getPaddingLeft() - getPaddingRight();
        int heightNoPadding = getHeight() - getPaddingTop() - getPaddingBottom();
        int top = getPaddingTop() + Math.max(0, (heightNoPadding - itemHeight) / 2);
        for (int slot : slots) {
            View child = recycler.getViewForPosition(toAdapterPosition(slot, itemCount));
            addView(child);
            measureChildWithMargins(child, 0, 0);
            float diff = slot - center;
            int left = getPaddingLeft() + (widthNoPadding - itemWidth) / 2 + Math.round(diff * itemWidth);
            layoutDecoratedWithMargins(child, left, top, left + itemWidth, top + itemHeight);

            ItemTransformation transformation = postLayoutListener == null
                    ? new ItemTransformation(1, 1, 0, 0)
                    : postLayoutListener.transformChild(child, diff, orientation);
            child.setScaleX(transformation.scaleX);
            child.setScaleY(transformation.scaleY);
            child.setTranslationX(transformation.translationX);
            child.setTranslationY(transformation.translationY);
        }

        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }

        selectCenterItem(toAdapterPosition(Math.round(center), itemCount));
    }

    private int toAdapterPosition(int slot, int itemCount) {
        return ((slot % itemCount) + itemCount) % itemCount;
    }

    /**
     * The listeners hear of it after the layout or scroll, when they may change the adapter.
     */
    private void selectCenterItem(final int position) {
        if (position == centerItem) {
            return;
        }
        centerItem = position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OnCenterItemSelectionListener listener : selectionListeners) {
                    listener.onCenterItemChanged(position);
                }
            }
        });
    }
}
