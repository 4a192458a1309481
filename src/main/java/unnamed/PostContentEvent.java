/*
 * Carries a post's new content count over EventBus and applies it to the list row recorded in the
 * static selectedPosition. onContentNumEvent receives a post list adapter and the event, and it
 * changes the row only when both strings are non-empty and the row's id matches.
 */
package unnamed;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.model.PostBean;
import tv.v51.android.view.BaseRecyclerAdapter;

public class PostContentEvent {

    public String postId;
    public String contentNum;

    /**
     * A value of -1 means no row. It must be set to the adapter index before the event is handled;
     * otherwise onContentNumEvent does nothing.
     */
    public static int selectedPosition = -1;

    public static void postContentNum(String postId, String contentNum) {
        PostContentEvent event = new PostContentEvent();
        event.postId = postId;
        event.contentNum = contentNum;
        EventBus.getDefault().post(event);
    }


    public static void onContentNumEvent(BaseRecyclerAdapter<PostBean> adapter,
                                         PostContentEvent event) {
        if (!TextUtils.isEmpty(event.contentNum) && !TextUtils.isEmpty(event.postId)) {
            int positon = PostContentEvent.selectedPosition;
            if (positon < adapter.getItemCount() && positon >= 0) {
                PostBean postBean = adapter.getItem(positon);
                if (postBean.id != null && postBean.id.equals(event.postId)) {
                    postBean.contentnum = event.contentNum;
                    adapter.notifyItemChanged(positon);
                }
            }
        }
    }

}
