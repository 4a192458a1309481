package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * Told by a row (on a long press) that the user wants to drag it; the screen hands the row to its
 * ItemTouchHelper.
 */
public interface DragStartListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
