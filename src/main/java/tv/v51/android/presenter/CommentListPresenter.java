/*
 * Drives the comment list on a post or self-media detail page, with the post detail view as the
 * list's header. The constructor builds the RecyclerView and adapter, inflates the header, and
 * lets PostDetailPresenter and RewardListPresenter bind to it. It then loads comments through
 * QuanZiApi for category "arc" or ZimeitiApi for "qun". A successful result fills the adapter,
 * updates the header's comment count and broadcasts that count. The constructor registers on
 * EventBus, so callers must later call unregisterBus. Tapping a comment opens a choice dialog,
 * whose answer returns as a ChoiceEvent and acts on the comment remembered by the adapter.
 */
package tv.v51.android.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.QuanZiApi;
import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.model.CommentBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.ui.comment.CommentActivity;
import tv.v51.android.ui.comment.ShowPhotoActivity;
import tv.v51.android.ui.common.WebViewActivity;
import tv.v51.android.ui.eco.EcoerDetailActivity;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.ui.post.PostDetailActivity;
import tv.v51.android.ui.post.create.PostPreviewActivity;
import tv.v51.android.ui.share.ReportActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.SquareImageView;

import unnamed.ApiError;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;
import unnamed.PostLikeEvent;
import unnamed.PostUpdateEvent;
import unnamed.UserSession;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

/**
 * 帖子/自媒体详情页的评论列表及其头部。
 */
public class CommentListPresenter {
    /**
     * Passed to PostDetailPresenter as its request code.
     */
    public static final int COMMENT_REQUEST_CODE = 101;
    private Activity activity;

    /**
     * Replaced by changePost; later loads, reward reloads and header reloads all use the current
     * value.
     */
    private String postId;

    /**
     * Only "arc" and "qun" trigger requests in loadComments and openCommentEditor; any other value
     * loads nothing and opens no editor.
     */
    private String category;

    private CommentAdapter adapter;

    private PostDetailPresenter headerPresenter;

    private RewardListPresenter rewardListPresenter;

    private int sectionId;

    /**
     * One callback is shared by every load, so it must exist before loadComments is first called.
     */
    private ApiCallback<List<CommentBean>> apiCallback;

    /**
     * Decides whether a finished load posts PostLoadFinishEvent. It starts true, changePost sets
     * it true, and refreshComments sets it false; no load resets it.
     */
    private boolean notifyOnResult = true;

    public CommentListPresenter(Activity activity, String category, String postId, int sectionId) {
        this.activity = activity;
        this.category = category;
        this.postId = postId;
        this.sectionId = sectionId;
        initViews();
        // Registration keeps this object reachable from the bus until unregisterBus is called.
        EventBus.getDefault().register(this);
    }

    private void initViews() {

        adapter = new CommentAdapter(activity);
        RecyclerView commentListView = ViewFinder.findView(activity, R.id.elv_comment);
        commentListView.setLayoutManager(new LinearLayoutManager(activity));
        // Inflating against the RecyclerView without attaching lets the header get layout params
        // for that parent; the adapter then owns it as a header view.
        View header = LayoutInflater.from(activity).inflate(R.layout.activity_post_detail_header, commentListView, false);
        adapter.addHeaderView(header);
        commentListView.setAdapter(adapter);

        // Both sub-presenters bind to the same header view, so they share its layout.
        rewardListPresenter = new RewardListPresenter(header, postId, category);
        headerPresenter = new PostDetailPresenter((BaseActivity) activity, postId, category, COMMENT_REQUEST_CODE, sectionId);
        headerPresenter.bindView(header);

        apiCallback = new ApiCallback<List<CommentBean>>() {
            @Override
            public void onSuccess(List<CommentBean> data) {
                // Results that arrive after the page has closed are dropped, so no views or events
                // are touched.
                if (!BaseActivity.isActivityAlive(activity)) {
                    // 页面不存在
                    return;
                }
                // The adapter receives the data even when it is null; only the count steps below
                // need a non-null list.
                adapter.setData(data);

                if (data != null) {
                    // The count is the number of comments returned; for example, 3 items send "3"
                    // to the header and to PostLikeEvent, with type 1 for "arc" and 2 otherwise.
                    // PostUpdateEvent is sent only outside "arc".
                    String commentNum = String.valueOf(data.size());
                    headerPresenter.setCommentNum(commentNum);
                    PostLikeEvent.postCommentNum("arc".equals(category) ? 1 : 2, postId, commentNum);
                    if (!"arc".equals(category)) {
                        PostUpdateEvent.postCommentNum(postId, commentNum);
                    }
                }

                if (notifyOnResult) {
                    EventBus.getDefault().post(new tv.v51.android.ui.post.PostDetailActivity.PostLoadFinishEvent());
                    L.e("ACTION_PINGLUNLIST API onApiResult 发送eventbus成功");
                }
            }

            @Override
            public void onFailure(ApiError error) {
                if (!BaseActivity.isActivityAlive(activity)) {
                    // 页面不存在
                    return;
                }
                // A failure leaves the list unchanged but still posts the finish event when
                // requested, so both outcomes end the load the same way.
                if (notifyOnResult) {
                    EventBus.getDefault().post(new tv.v51.android.ui.post.PostDetailActivity.PostLoadFinishEvent());
                    L.e("ACTION_PINGLUNLIST API onApiError 发送eventbus成功");
                }
            }
        };

        // Called last because it sends apiCallback, which is assigned just above.
        loadComments();
    }

    public void loadComments() {
        // The current user id goes with each request alongside the post id.
        String userId = UserSession.getInstance().getUserId(activity);
        if ("arc".equals(category)) {
            // 用户评论列表
            QuanZiApi.request("pinglunlist", apiCallback, userId, postId);
        } else if ("qun".equals(category)) {
            ZimeitiApi.request("pinglunlist", apiCallback, userId, postId);
        }
    }

    public void changePost(String id) {
        // Switching posts reloads comments, rewards and header for the new id, and lets the
        // comment load post its finish event again.
        notifyOnResult = true;
        this.postId = id;
        loadComments();
        rewardListPresenter.reload(postId, true);
        headerPresenter.reload(postId);
    }

    public void resetBottomBar() {
        headerPresenter.onMusicPaid();
        // Reloads rewards for the current post after header's music-paid update, passing false
        // where changePost passes true.
        rewardListPresenter.reload(postId, false);
    }

    public PostBean getPost() {
        return headerPresenter.getPost();
    }

    public void refreshComments() {
        // A refresh reloads comments without posting PostLoadFinishEvent when they arrive.
        notifyOnResult = false;
        loadComments();
    }

    public String getPostContent() {
        return headerPresenter.getTitle();
    }

    public String getPostImage() {
        return headerPresenter.getShareText();
    }

    public String getPostTime() {
        return headerPresenter.getSharePic();
    }

    /**
     * Binds each comment row and remembers which row was last tapped, so the dialog answer handled
     * in onItemClickEvent knows which comment and zan view to act on.
     */
    private class CommentAdapter extends BaseRecyclerAdapter<CommentBean> {

        private CommentZanPresenter actionHandler;

        /**
         * Set together with selectedComment when a row or its content is tapped; both stay until
         * another comment is tapped.
         */
        private TextView pendingZanView;

        private CommentBean selectedComment;

        private SingleChoiceDialogPresenter dialogPresenter;

        public CommentAdapter(Activity activity) {
            super(activity, R.layout.item_activity_post_detail_comment);
            actionHandler = new CommentZanPresenter(activity);
            // The dialog's options come from a string array; onItemClickEvent treats positions 0,
            // 1 and 2 as zan, reply and report.
            dialogPresenter = new SingleChoiceDialogPresenter(
                    activity.getResources().getStringArray(R.array.mine_message_comment_child));
        }

        @Override
        protected void bindItem(BaseRecyclerAdapter.ViewHolder holder, final CommentBean bean, int pos) {
            RelativeLayout rlItemPostDetailComment = holder.getView(R.id.rl_item_post_detail_comment);
            CircularImageView headImageView = holder.getView(R.id.civ_post_comment_head);
            ImageView headVipView = holder.getView(R.id.iv_post_comment_head_vip);
            TextView nameView = holder.getView(R.id.tv_post_comment_name);
            TextView timeView = holder.getView(R.id.tv_post_comment_time);
            EmojiconTextView contentView = holder.getView(R.id.tv_post_comment_content);
            final TextView zanView = holder.getView(R.id.tv_post_comment_item_zan);
            TextView tvCommentPost = holder.getView(R.id.tv_post_comment_post);
            LinearLayout imageLayout = holder.getView(R.id.item_pic_ll);
            final SquareImageView pic1 = holder.getView(R.id.item_comment_siv1);
            final SquareImageView pic2 = holder.getView(R.id.item_comment_siv2);
            final SquareImageView pic3 = holder.getView(R.id.item_comment_siv3);
            final SquareImageView pic4 = holder.getView(R.id.item_comment_siv4);

            ImageLoader.getInstance().loadImage(headImageView, ImageUrlBuilder.buildUrl(bean.faceimg));
            // Null flag fields default so the badge checks below still work; ifmaster and ifzhuan
            // fall back to "0".
            int ifguan = IntUtils.parseInt(bean.ifguan);
            String ifmaster = bean.ifmaster != null ? bean.ifmaster : "0";
            String ifzhuan = bean.ifzhuan != null ? bean.ifzhuan : "0";
            int ifvip = IntUtils.parseInt(bean.ifvip);

            // Badges follow a priority order: ifguan 1 shows red, then ifzhuan "1" or "2" show
            // their icons, then ifmaster "0" shows yellow only when ifvip is 1 and otherwise hides
            // the badge. Any other ifmaster shows blue; for example ifguan 0, ifzhuan null,
            // ifmaster "1" gives blue.
            if (ifguan == 1) {
                headVipView.setVisibility(View.VISIBLE);
                headVipView.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else if ("1".equals(ifzhuan)) {
                headVipView.setVisibility(View.VISIBLE);
                headVipView.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(ifzhuan)) {
                headVipView.setVisibility(View.VISIBLE);
                headVipView.setImageResource(R.drawable.vip_zhuan_2);
            } else if ("0".equals(ifmaster)){
                if (ifvip == 1) {
                    headVipView.setVisibility(View.VISIBLE);
                    headVipView.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                } else {
                    headVipView.setVisibility(View.GONE);
                }
            } else {
                headVipView.setVisibility(View.VISIBLE);
                headVipView.setImageResource(R.drawable.ic_ecoer_master_blue);
            }

            // create_time is in seconds and is scaled to milliseconds; for example 1000 becomes
            // 1000000.
            timeView.setText(IntUtils.formatTime(IntUtils.parseLong(bean.create_time)*1000l));
            //作者 name
            nameView.setText(bean.username == null ? "" : bean.username);

            //设置图片内容
            if (bean.pic1 == null && bean.pic2 == null && bean.pic3 == null && bean.pic4 == null) {
                imageLayout.setVisibility(View.GONE);
            } else {
                imageLayout.setVisibility(View.VISIBLE);
                // Slots map one to one: slot i's URL feeds view i, and null slots hide their view.
                String[] picUrls = new String[]{bean.pic1, bean.pic2, bean.pic3, bean.pic4};
                SquareImageView[] picViews = new SquareImageView[]{pic1, pic2, pic3, pic4};
                final ArrayList<String> imageUrls = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    if (picUrls[i] != null) {
                        String url = ImageUrlBuilder.buildUrl(picUrls[i]);
                        ImageLoader.getInstance().loadImage(picViews[i], url);
                        imageUrls.add(url);
                        picViews[i].setVisibility(View.VISIBLE);
                    } else {
                        picViews[i].setVisibility(View.GONE);
                    }
                }
                // Click indexes count only shown pictures, matching imageUrls. With pic2 and pic4
                // set, imageUrls holds two entries, so pic2 opens index 0 and pic4 opens index 1.
                int shownIndex = 0;
                for (int i = 0; i < 4; i++) {
                    if (picUrls[i] != null) {
                        final int finalI = shownIndex++;
                        picViews[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShowPhotoActivity.start(context, imageUrls, finalI);
                            }
                        });
                    }
                }
            }

            //评论内容和其它内容
            List<HashMap<String, String>> urls = new ArrayList<>();
            // Segments are joined into one plain string, while url and at segments record their
            // start and end offsets in it so spans can be applied after the text is complete.
            String comment = "";
            boolean is_article = false;
            if (bean.content1 != null && bean.content1.size() > 0) {
                for (SectionBean content : bean.content1) {
                    // Each segment's offset is the length of the text built so far, taken before
                    // that segment is appended.
                    int start = comment.length();
                    //整理混排类型
                    String type = content.type == null ? "text" : content.type;

                    switch (type) {
                        case "text":
                            String text = content.text == null ? "" : content.text;
                            comment = comment + text;
                            break;
                        case "url":
                            String curl = content.url == null ? "" : content.url;
                            String linkText = "  " + context.getResources().getString(R.string.comment_internet_link);
                            // The link segment is two spaces plus the link label. For example, a
                            // start of 2 with a 4-character label gives a length of 6 and an end
                            // of 8.
                            int urlLength = linkText.length();
                            int end_url = urlLength + start;

                            HashMap<String, String> urlSegment = new HashMap<>();
                            urlSegment.put("start", String.valueOf(start));
                            urlSegment.put("end", String.valueOf(end_url));
                            urlSegment.put("type", "url");
                            urlSegment.put("url", curl);
                            comment = comment + linkText;
                            urls.add(urlSegment);
                            break;
                        case "img":
                            // The URL-decoded value is appended as plain text; if decoding throws,
                            // an empty string is appended.
                            String value = content.url == null ? "0" : content.url;
                            try {
                                value = URLDecoder.decode(value, Xml.Encoding.UTF_8.name());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                value = "";
                            }
                            comment= comment + value;
                            break;
                        case "at":
                            String ruid = content.id == null ? "" : content.id;
                            String rname = content.username == null ? "" : content.username;

                            // The mention covers exactly the username. For example, with a start
                            // of 5 and the name "Ann", it ends at 8.
                            int length = rname.length();
                            int end = length + start;

                            HashMap<String, String> map = new HashMap<>();
                            map.put("start", String.valueOf(start));
                            map.put("end", String.valueOf(end));
                            map.put("type", "at");
                            map.put("id", ruid);
                            map.put("username", rname);
                            comment = comment + rname;
                            urls.add(map);
                            break;
                        case "article":
                            // The article line shows the segment's title and opens that post on
                            // tap. It goes to MediaDetailActivity when the comment has a non-empty
                            // ziid, otherwise to PostDetailActivity.
                            tvCommentPost.setVisibility(View.VISIBLE);
                            String articleTitle = content.title == null ? "" : content.title;
                            final String articleId = content.id == null ? "" : content.id;
                            tvCommentPost.setText(articleTitle);
                            //来自的原贴文章标题
                            tvCommentPost.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //跳转帖子
                                    final PostBean postBean = new PostBean();
                                    postBean.id = articleId;
                                    if (!TextUtils.isEmpty(bean.ziid))
                                        MediaDetailActivity.start(activity, 0, postBean, postBean.id);
                                    else
                                        PostDetailActivity.startWithoutArcType(activity, 0, postBean);
                                }
                            });
                            is_article = true;
                            break;
                        default:
                            break;
                    }
                }
                // Rows are recycled, so the article line is hidden whenever no article segment was
                // seen; otherwise a previous row's article could remain visible.
                if (!is_article) {
                    tvCommentPost.setVisibility(View.GONE);
                }
            } else {
                tvCommentPost.setVisibility(View.GONE);
            }
            // Both the reply prefix and the body are appended below, so recycled text is cleared
            // first.
            contentView.setText("");
            // 处理评论回复
            if (bean.to != null && bean.to.size() > 0) {
                UserBean at = bean.to.get(0);
                // A reply prefix is added only for the first recipient, and only when its uid is
                // set and differs from the commenter's.
                if (at.uid != null && !at.uid.equals(bean.uid)) {    // 有回复
                    final UserBean replyUser = at;
                    String appendReplyStr = context.getString(R.string.comment_reply, IntUtils.toSafeString(at.username));
                    SpannableString spannableString = new SpannableString(appendReplyStr);
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ContextCompat.getColor(context, R.color.blue_2c80ba));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            EcoerDetailActivity.start(context, replyUser.uid);
                        }
                    }, 2, 2 + IntUtils.toSafeString(replyUser.username).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentView.append(spannableString);
                }
            }
            SpannableString spannableString = new SpannableString(comment);
            for (int i = 0; i < urls.size(); i++) {
                HashMap<String, String> map = urls.get(i);
                int start = 0;
                int end = 0;
                try {
                    // Offsets come back from strings; if parsing fails they stay 0 and 0.
                    start = Integer.valueOf(map.get("start"));
                    end = Integer.valueOf(map.get("end"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                switch (map.get("type")) {
                    case "url":
                        //链接
                        final String url = map.get("url");
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_yellow_comment_link);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                        // The icon replaces the first of the two leading spaces, while the click
                        // span covers the whole link segment, from start to end.
                        spannableString.setSpan(imageSpan, start, start + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(ContextCompat.getColor(context, R.color.yellow_e59e09));
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                WebViewActivity.start(context, url, "1");
                            }
                        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "at":
                        //at 艾特
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue_2c80ba)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                }
            }

            contentView.append(spannableString);
            // Without LinkMovementMethod, the ClickableSpans would not receive taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());

            rlItemPostDetailComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both row and text taps record this row's zan view and comment before showing
                    // the dialog, since the dialog's choice arrives later as an event.
                    pendingZanView = zanView;
                    selectedComment = bean;
                    dialogPresenter.show(activity);
                }
            });

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingZanView = zanView;
                    selectedComment = bean;
                    dialogPresenter.show(activity);
                }
            });

            // The zan view is refreshed on every bind so that recycled rows reflect the current
            // comment.
            actionHandler.updateZanView(zanView, bean);

            zanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionHandler.clickZan(zanView, bean, category);
                }
            });
        }

        /**
         *
         * @param replyId 回复的评论ID
         */
        private void openCommentEditor(String replyId) {
            // Stops when requireLogin returns false. "arc" opens the editor with type 2 and "qun"
            // with type 3, both with request code 200.
            if (!UserSession.requireLogin(context)) {
                return;
            }

            if ("arc".equals(category)) {
                CommentActivity.launch(activity, 2, replyId, 200);
            } else if ("qun".equals(category)) {
                CommentActivity.launch(activity, 3, replyId, 200);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemClickEvent(SingleChoiceDialogPresenter.ChoiceEvent event) {
        // Events that arrive before any comment has been tapped are ignored.
        if (adapter == null ||
                adapter.selectedComment == null) {
            return;
        }
        adapter.dialogPresenter.dismiss();
        //  0 点赞，1 评论，2 举报
        if (event.position == 0) {
            // The zan view and comment are the ones recorded on the most recent row tap.
            adapter.actionHandler.clickZan(adapter.pendingZanView, adapter.selectedComment, category);
        } else if (event.position == 1) {
            adapter.openCommentEditor(adapter.selectedComment.id);
        } else if (event.position == 2) {
            ReportActivity.start(activity, "comment", adapter.selectedComment.id);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostModifySuccessEvent(PostPreviewActivity.PostEditedEvent event) {
        if (headerPresenter != null) {
            // After the post is edited, the header reloads for the current post id.
            headerPresenter.reload(postId);
        }
    }


    public void unregisterBus() {
        // Must be called to balance the registration made in the constructor.
        EventBus.getDefault().unregister(this);
    }

    public void clearHeader() {
        headerPresenter.release();
    }
    /**
     * Draws link text in black without an underline. It calls super first, so these settings
     * override the default link styling.
     */
    static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setUnderlineText(false);
            paint.setColor(Color.BLACK);
        }
    }
}
