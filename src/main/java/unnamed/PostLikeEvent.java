/*
 * Broadcasts like and comment-count changes for a post over EventBus and applies them to a list
 * adapter row. The sender builds a bare PostBean that holds only the changed fields. The receiver
 * reads the row at the static selectedPosition and copies those fields in only when the row's id
 * matches. The event's type selects like or comment handling, and its source selects which like
 * fields are copied; onWorkRecordLikeEvent applies the same like data to a WorkRecordBean list.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.model.PostBean;
import tv.v51.android.model.WorkRecordBean;
import tv.v51.android.view.BaseRecyclerAdapter;

import wxc.android.logwriter.L;

public class PostLikeEvent {

    public PostBean post;
    public int type;

    /**
     * Holds either SOURCE_LIST or SOURCE_DETAIL; any other value makes applyLike and
     * applyCommentNum change nothing.
     */
    public int source;  // 事件来源
    public static final int SOURCE_LIST = 1;
    public static final int SOURCE_DETAIL = 2;

    public static final int TYPE_LIKE = 1;
    public static final int TYPE_COMMENT = 2;

    /**
     * Stays -1 until a caller sets it to the adapter index of the affected row. It is shared by
     * every adapter handled through this class.
     */
    public static int selectedPosition = -1;

    public static void postLike(int source, String postId, String ding, boolean like) {
        PostLikeEvent event = new PostLikeEvent();
        event.type = PostLikeEvent.TYPE_LIKE;
        event.source = source;
        event.post = new PostBean();
        event.post.id = postId;
        event.post.ding = ding;
        // ding is copied into both ding and count, so either like path in applyLike writes the
        // same number.
        event.post.count = ding;
        // For example, like = true stores "1" in ifzan, and false stores "0".
        event.post.ifzan = like ? "1" : "0";
        EventBus.getDefault().post(event);
    }

    public static void postCommentNum(int source, String postId, String num) {
        PostLikeEvent event = new PostLikeEvent();
        event.type = PostLikeEvent.TYPE_COMMENT;
        event.source = source;
        event.post = new PostBean();
        event.post.id = postId;
        event.post.commentnum = num;
        EventBus.getDefault().post(event);
    }

    public static void onLikeEvent(BaseRecyclerAdapter<PostBean> adapter, PostLikeEvent event) {
        if (adapter != null) {
            int positon = PostLikeEvent.selectedPosition;
            L.e(">>> onLikeEvent: " + event.type + ", " + positon + ", " + adapter.getItemCount());
            // The bounds check covers both apply methods. Exceptions thrown while applying, such
            // as a null item at that index, are caught and printed, so the subscriber does not
            // fail.
            if (positon < adapter.getItemCount() && positon >= 0) {
                try {
                    if (event.type == PostLikeEvent.TYPE_LIKE) {
                        applyLike(adapter, event);
                    } else if (event.type == PostLikeEvent.TYPE_COMMENT) {
                        applyCommentNum(adapter, event);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private static void applyLike(BaseRecyclerAdapter<PostBean> adapter, PostLikeEvent event) {
        L.e(">>> onLikeEvent");
        int positon = PostLikeEvent.selectedPosition;
        // The detail source copies ifzan, count and ding. The list source copies ifzan and count
        // only, and leaves ding as it was.
        if (event.source == PostLikeEvent.SOURCE_DETAIL) {
            final PostBean postBean = adapter.getItem(positon);
            L.e(">>> onLikeEvent: postBean: " + postBean.id + ", " + event.post.id);
            if (postBean.id != null && postBean.id.equals(event.post.id)) {
                L.e(">>> onLikeEvent: postBean: " + event.post.ifzan);
                postBean.ifzan = event.post.ifzan;
                postBean.count = event.post.ding;
                postBean.ding = event.post.ding;
                adapter.notifyItemChanged(positon);
            }

        } else if (event.source == PostLikeEvent.SOURCE_LIST) {
            PostBean postBean = adapter.getItem(positon);
            if (postBean.id != null && postBean.id.equals(event.post.id)) {
                postBean.ifzan = event.post.ifzan;
                postBean.count = event.post.count;
                adapter.notifyItemChanged(positon);
            }
        }
    }

    private static void applyCommentNum(BaseRecyclerAdapter<PostBean> adapter,
                                        PostLikeEvent event) {
        int positon = PostLikeEvent.selectedPosition;
        L.e(">>> onCommentNumChanged: position: " + positon);
        if (event.source == PostLikeEvent.SOURCE_DETAIL
                || event.source == PostLikeEvent.SOURCE_LIST) {

            PostBean postBean = adapter.getItem(positon);
            L.e(">>> onCommentNumChanged: id: " + postBean.id + ", " +
                    event.post.id);
            if (postBean.id != null && postBean.id.equals(event.post.id)) {
                L.e(">>> onCommentNumChanged: commentnum: " + event.post.commentnum);
                // The new count goes into both commentnum and pinglunnum.
                postBean.commentnum = event.post.commentnum;
                postBean.pinglunnum = event.post.commentnum;
                adapter.notifyItemChanged(positon);
            }
        }
    }


    /**
     * There is no bounds or null check here, so selectedPosition must be a valid index holding a
     * non-null item before this is called. Only ifzan and ding are copied.
     */
    public static void onWorkRecordLikeEvent(BaseRecyclerAdapter<WorkRecordBean> adapter,
                                             PostLikeEvent event) {
        int positon = PostLikeEvent.selectedPosition;
        WorkRecordBean workRecordBean = adapter.getItem(positon);
        if (workRecordBean.id != null && workRecordBean.id.equals(event.post.id)) {
            workRecordBean.ifzan = event.post.ifzan;
            workRecordBean.ding = event.post.ding;
            adapter.notifyItemChanged(positon);
        }
    }


}
