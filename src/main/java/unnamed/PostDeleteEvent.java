/*
 * Broadcasts that a post was deleted and removes the matching row at the static selectedPosition
 * from a post list adapter.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.model.PostBean;
import tv.v51.android.view.BaseRecyclerAdapter;

public class PostDeleteEvent {

    public String postId;
    public int type;

    /**
     * This field has no initializer, so it starts at 0 and row 0 is the one checked until a caller
     * sets it.
     */
    public static int selectedPosition;

    public static void postDelete(int type, String postId) {
        PostDeleteEvent event = new PostDeleteEvent();
        event.type = type;
        event.postId = postId;
        EventBus.getDefault().post(event);
    }

    public static void onDeleteEvent(BaseRecyclerAdapter<PostBean> adapter,
                                     PostDeleteEvent event) {
        if (adapter != null) {
            int positon = selectedPosition;
            if (positon < adapter.getItemCount() && positon >= 0) {
                PostBean postBean = adapter.getItem(positon);
                if (postBean != null && postBean.id != null
                        && postBean.id.equals(event.postId)) {
                    // type is not consulted. Any event whose postId equals the row's id removes
                    // that row, and notifyDataSetChanged redraws the whole list.
                    adapter.removeItem(positon);
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

}
