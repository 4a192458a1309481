/*
 * Broadcasts the same like and comment-count changes as PostLikeEvent, but without a source field,
 * and applies them to the row at this class's own static selectedPosition. onUpdateEvent checks
 * bounds and then dispatches by type. Unlike PostLikeEvent, it does not catch exceptions, so an
 * exception thrown while applying, such as from a null item at that index, reaches the caller.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.model.PostBean;
import tv.v51.android.view.BaseRecyclerAdapter;

public class PostUpdateEvent {

    public PostBean post;
    public int type;

    public static final int TYPE_LIKE = 1;
    public static final int TYPE_COMMENT = 2;

    /**
     * Separate from PostLikeEvent.selectedPosition; the index belonging to whichever event class
     * is in use must be set.
     */
    public static int selectedPosition = -1;

    public static void postLike(String postId, String ding, boolean like) {
        PostUpdateEvent event = new PostUpdateEvent();
        event.type = PostUpdateEvent.TYPE_LIKE;
        event.post = new PostBean();
        event.post.id = postId;
        event.post.ding = ding;
        // count is filled in, but applyLike copies only ifzan and ding into the row.
        event.post.count = ding;
        event.post.ifzan = like ? "1" : "0";
        EventBus.getDefault().post(event);
    }

    public static void postCommentNum(String postId, String num) {
        PostUpdateEvent event = new PostUpdateEvent();
        event.type = PostUpdateEvent.TYPE_COMMENT;
        event.post = new PostBean();
        event.post.id = postId;
        event.post.commentnum = num;
        EventBus.getDefault().post(event);
    }

    public static void onUpdateEvent(BaseRecyclerAdapter<PostBean> adapter, PostUpdateEvent event) {
        if (adapter != null) {
            int positon = PostUpdateEvent.selectedPosition;
            if (positon < adapter.getItemCount() && positon >= 0) {
                // Any other type value passes the bounds check and changes nothing.
                if (event.type == PostUpdateEvent.TYPE_LIKE) {
                    applyLike(adapter, event);
                } else if (event.type == PostUpdateEvent.TYPE_COMMENT) {
                    applyCommentNum(adapter, event);
                }
            }
        }
    }


    private static void applyLike(BaseRecyclerAdapter<PostBean> adapter, PostUpdateEvent event) {
        int positon = PostUpdateEvent.selectedPosition;
        PostBean postBean = adapter.getItem(positon);
        if (postBean.id != null && postBean.id.equals(event.post.id)) {
            postBean.ifzan = event.post.ifzan;
            postBean.ding = event.post.ding;
            adapter.notifyItemChanged(positon);
        }
    }


    private static void applyCommentNum(BaseRecyclerAdapter<PostBean> adapter,
                                        PostUpdateEvent event) {
        int positon = PostUpdateEvent.selectedPosition;

        PostBean postBean = adapter.getItem(positon);
        if (postBean.id != null && postBean.id.equals(event.post.id)) {
            // Only pinglunnum is updated; the row's commentnum keeps its old value.
            postBean.pinglunnum = event.post.commentnum;
            adapter.notifyItemChanged(positon);
        }
    }


}
