/*
 * Broadcasts a like change for an expert comment, keyed by tid, and copies ifzan and ding into the
 * adapter row at the static selectedPosition.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.model.ExpertCommentBean;
import tv.v51.android.view.BaseRecyclerAdapter;

import wxc.android.logwriter.L;

public class WendaLikeEvent {

    public ExpertCommentBean comment;
    public int type;

    public static final int TYPE_LIKE = 1;
    public static final int TYPE_COMMENT = 2;

    public static final int SOURCE_LIST = 1;
    public static final int SOURCE_DETAIL = 2;

    /**
     * Stays -1 until it is set; onWendaLikeEvent uses it directly as the adapter index.
     */
    public static int selectedPosition = -1;

    public static void postWendaLike(String tid, String ding, boolean like) {
        WendaLikeEvent event = new WendaLikeEvent();
        event.type = WendaLikeEvent.TYPE_LIKE;
        event.comment = new ExpertCommentBean();
        event.comment.tid = tid;
        event.comment.ding = ding;
        event.comment.ifzan = like ? "1" : "0";
        EventBus.getDefault().post(event);
    }

    public static void onWendaLikeEvent(BaseRecyclerAdapter<ExpertCommentBean> adapter,
                                         WendaLikeEvent event) {
        L.e(">>> onLikeEvent");
        int positon = WendaLikeEvent.selectedPosition;
        // There is no bounds, null or tid check, so whichever item sits at selectedPosition
        // receives the new ifzan and ding. Callers must therefore set the index to the liked row
        // before the event arrives.
        final ExpertCommentBean comment = adapter.getItem(positon);
        L.e(">>> onWendaLikeEvent: postBean: " + comment.tid + ", " + event.comment.tid);
        L.e(">>> onWendaLikeEvent: postBean: " + event.comment.ifzan);
        comment.ifzan = event.comment.ifzan;
        comment.ding = event.comment.ding;
        adapter.notifyItemChanged(positon);
    }


}
