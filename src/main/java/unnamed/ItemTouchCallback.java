package unnamed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;

import tv.v51.android.view.BaseRecyclerAdapter;

/**
 * Drag reordering of an adapter's data rows, up and down. A drag starts only through
 * ItemTouchHelper.startDrag (the screens call it on a long press), and rows are not swiped away.
 * Header and footer rows neither move nor take a dragged row.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final BaseRecyclerAdapter<?> adapter;

    public ItemTouchCallback(BaseRecyclerAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = isDataRow(viewHolder) ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        return makeMovementFlags(dragFlags, 0);
    }

    /**
     * Swaps the two rows in the adapter's list, so the new order is the data's order too.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        if (!isDataRow(target)) {
            return false;
        }
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        Collections.swap(adapter.getData(), from - adapter.getHeaderCount(), to - adapter.getHeaderCount());
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    private boolean isDataRow(RecyclerView.ViewHolder holder) {
        int index = holder.getAdapterPosition() - adapter.getHeaderCount();
        return index >= 0 && index < adapter.getData().size();
    }
}
