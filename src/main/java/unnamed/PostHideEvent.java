/*
 * Broadcasts a post's hidden flag and updates a post list adapter at the static selectedPosition
 * when that row's id matches the event.
 */
package unnamed;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.model.PostBean;
import tv.v51.android.view.BaseRecyclerAdapter;

import wxc.android.logwriter.L;

public class PostHideEvent {

    public String postId;
    public boolean hidden;

    /**
     * Stays -1 until it is set, which makes onHideEvent skip every event.
     */
    public static int selectedPosition = -1;

    public static void postHide(String postId, boolean hidden) {
        PostHideEvent event = new PostHideEvent();
        event.postId = postId;
        event.hidden = hidden;
        EventBus.getDefault().post(event);
    }

    public static void onHideEvent(BaseRecyclerAdapter<PostBean> adapter, PostHideEvent event) {
        L.e("onEvent: " + event.hidden);
        if (!TextUtils.isEmpty(event.postId)) {
            int positon = selectedPosition;
            L.e("onEvent: " + positon);
            if (positon < adapter.getItemCount() && positon >= 0) {
                PostBean postBean = adapter.getItem(positon);
                L.e("onEvent: " + postBean.id + ", " + event.postId);
                if (postBean.id != null && postBean.id.equals(event.postId)) {
                    // Only an event with hidden set to false removes the row; hidden set to true
                    // leaves the list unchanged. For example, postHide(id, false) with the
                    // matching row at index 3 removes item 3 and redraws the list.
                    if (!event.hidden) {
                        adapter.removeItem(positon);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

}
