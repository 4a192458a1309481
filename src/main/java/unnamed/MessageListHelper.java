/*
 * Builds a paged message list inside an activity for one message type and renders each row
 * according to that type. The constructor registers with EventBus and calls init, which reads the
 * user id, finds the CommonLayout and RecyclerView by id, installs MessageAdapter and starts the
 * ListPresenter. The presenter's onLoadMore asks MessageApi for each page with userId, messageType
 * and pageIndex. MessageAdapter fills names, times, texts, badges and avatars per type and wires
 * row clicks to openDetail, openQaDetail, a feedback screen, or a bottom menu for comments. A
 * choice in that menu comes back as a ChoiceEvent on EventBus and is applied to the row saved in
 * selectedPosition. release unregisters from EventBus and cancels loading.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.MessageApi;
import tv.v51.android.model.MessageBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.SingleChoiceDialogPresenter;
import tv.v51.android.ui.Qa.QaAnswerListActivity;
import tv.v51.android.ui.Qa.QaAskListActivity;
import tv.v51.android.ui.Qa.QaDetailActivity;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.ui.mine.message.DelPostFeedbackActivity;
import tv.v51.android.ui.post.PostDetailActivity;
import tv.v51.android.ui.share.ReportActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

public class MessageListHelper {

    private Activity activity;
    private String userId;
    private String messageType;
    private MessageAdapter adapter;

    private SingleChoiceDialogPresenter commentMenu; // 评论消息点击后的底部菜单
    /**
     * Set by the comment-row click handler just before the menu opens, and read in
     * onItemClickEvent to find the message the choice applies to.
     */
    private int selectedPosition;

    /**
     * The presenter calls onLoadMore for each page; it passes itself to MessageApi.request as the
     * callback, together with its own pageIndex.
     */
    private ListPresenter<MessageBean> pagedPresenter = new ListPresenter<MessageBean>(Integer.MIN_VALUE) {
        @Override
        public void onLoadMore() {
            MessageApi.request("page", this, userId, messageType, pageIndex);
        }
    };

    /**
     * Compared with the R.string.comment text when a comment row is tapped; only a match opens the
     * comment menu.
     */
    private String tabTitle = "";

    public MessageListHelper(Activity activity, String tabTitle, String messageType) {
        // Registration happens before init so that ChoiceEvents already reach onItemClickEvent;
        // release undoes it.
        EventBus.getDefault().register(this);
        this.activity = activity;
        this.tabTitle = tabTitle;
        this.messageType = messageType;
        init();
    }

    /**
     * Runs on the main thread. It dismisses the menu first, then acts on the chosen index: 0 opens
     * the message's detail screen, 1 opens the report screen for the comment id, and any other
     * index only closes the menu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemClickEvent(SingleChoiceDialogPresenter.ChoiceEvent event) {
        commentMenu.dismiss();
        MessageBean message = adapter.getItem(selectedPosition);
        switch (event.position) {
            case 0:
                openDetail(message);
                break;
            case 1: // 举报
                ReportActivity.start(activity, "comment", message.id);
                break;
        }
    }

    public void init() {
        // The user id is read once here and reused for every page request that follows.
        userId = UserSession.getInstance().getUserId(activity);
        CommonLayout layout = ViewFinder.find(activity, R.id.common_layout);
        layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_ededed));
        RecyclerView contentView = ViewFinder.find(activity, R.id.common_content);
        contentView.addItemDecoration(new DividerDecoration(activity));
        contentView.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity));
        adapter = new MessageAdapter(activity);
        contentView.setAdapter(adapter);

        // Starts the first page request, so the adapter and the layout have to be set up before
        // this line.
        pagedPresenter.load(layout, contentView, adapter);
    }

    public void release() {
        EventBus.getDefault().unregister(this);
        pagedPresenter.cancelLoad();
    }

    /**
     * Picks a detail screen from ctype: "1" or "4" opens media detail, "2" or "5" opens post
     * detail, and "7" opens the Q&A detail. Any other ctype does nothing. The new PostBean only
     * carries the cid as its id.
     */
    private void openDetail(MessageBean message) {
        PostBean post = new PostBean();
        if ("1".equals(message.ctype) || "4".equals(message.ctype)) {  // 视频详情页面
            post.id = message.cid;
            MediaDetailActivity.start(activity, 0, post, post.id);
        } else if ("2".equals(message.ctype) || "5".equals(message.ctype)) {  // 作品详情页面
            post.id = message.cid;
            PostDetailActivity.startWithoutArcType(activity, 0, post);
        } else if ("7".equals(message.ctype)) { // 问答答案详情页面
            QaDetailActivity.start(activity, message.cid, message.username, "1", message.touserid, "1");
        }
    }

    /**
     * Used only by Q&A rows: ctype "6" opens the answer list, "7" opens the ask list, and "9" and
     * "10" both open the Q&A detail with the same arguments. Other values do nothing.
     */
    private void openQaDetail(MessageBean message) {
        if ("6".equals(message.ctype)) { // 我的回答
            QaAnswerListActivity.start(activity);
        } else if ("7".equals(message.ctype)) { // 我的问答
            QaAskListActivity.start(activity);
        } else if ("9".equals(message.ctype)) {
            QaDetailActivity.start(activity, message.cid, message.username, "1", message.touserid, "1");
        } else if ("10".equals(message.ctype)) {
            QaDetailActivity.start(activity, message.cid, message.username, "1", message.touserid, "1");
        }
    }

    /**
     * Binds each row to the single item layout and shows or hides its parts according to the
     * helper's messageType. The context stored here is the activity, which the comment-row click
     * handler casts back to Activity.
     */
    private class MessageAdapter extends BaseRecyclerAdapter<MessageBean> {
        private Context context;

        public MessageAdapter(Context context) {
            super(context, R.layout.item_activity_message_common);
            this.context = context;
        }

        /**
         * Each call works on a recycled holder, so any view this method doesn't set keeps whatever
         * an earlier bind gave it.
         */
        @Override
        protected void bindItem(ViewHolder holder, final MessageBean message, int position) {
            final TextView mName = holder.getView(R.id.tv_message_common_name);
            TextView mComment = holder.getView(R.id.tv_message_common_content);
            CircularImageView mHead1 = holder.getView(R.id.civ_message_common_head1);
            ImageView mVipView = holder.getView(R.id.head_vip1);
            TextView mTime = holder.getView(R.id.tv_message_common_time);
            ImageView mTheme = holder.getView(R.id.iv_message_common_theme);
            LinearLayout mItemView = holder.getView(R.id.ll_message_common_item);
            holder.getView(R.id.tv_record_done_num).setVisibility(View.GONE);

            // Null bean fields are turned into "" so that the setText and length calls below never
            // get null.
            String commentTitle = message.ctitle == null ? "" : message.ctitle;
            String creatTime = message.creat_time == null ? "" : message.creat_time;
            String name = message.username == null ? "" : message.username;
            String content = message.message == null ? "" : message.message;

            // The theme image always starts loading, even for types that later hide mTheme.
            // Recycled rows keep whatever visibility an earlier bind set, unless a branch below
            // sets it back to visible.
            ImageLoader.getInstance().loadImage(mTheme, ImageUrlBuilder.build(message.cimg));

            // The badge is chosen in order of precedence. ifguan 1 gives the red VIP badge;
            // otherwise ifzhuan "1" or "2" gives a zhuan badge; otherwise ifmaster not "0" gives
            // the blue master badge; otherwise ifvip 1 gives the yellow one, and any other case
            // hides it. Example: ifguan 0 with ifzhuan "2" shows vip_zhuan_2 whatever ifmaster
            // holds.
            int ifGuan = IntUtils.toInt(message.ifguan);
            String ifMaster = message.ifmaster == null ? "0" : message.ifmaster;
            String ifZhuan = message.ifzhuan == null ? "0" : message.ifzhuan;
            int ifVip = IntUtils.toInt(message.ifvip);
            if (ifGuan == 1) {
                mVipView.setVisibility(View.VISIBLE);
                mVipView.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else if ("1".equals(ifZhuan)) {
                mVipView.setVisibility(View.VISIBLE);
                mVipView.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(ifZhuan)) {
                mVipView.setVisibility(View.VISIBLE);
                mVipView.setImageResource(R.drawable.vip_zhuan_2);
            } else {
                if ("0".equals(ifMaster)) {
                    if (ifVip == 1) {
                        mVipView.setVisibility(View.VISIBLE);
                        mVipView.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                    } else {
                        mVipView.setVisibility(View.GONE);
                    }
                } else {
                    mVipView.setVisibility(View.VISIBLE);
                    mVipView.setImageResource(R.drawable.ic_ecoer_master_blue);
                }
            }

            // messageType is the same for every row, so the whole list shares one branch. A type
            // not listed here only gets the badge and theme steps above.
            switch (messageType) {
                case "1": // 提到我的
                    // Mentions: ctype "4" or "5" uses the comment-mention text and "1" or "2" the
                    // detail-mention text. Any other ctype sets no text and no click listener in
                    // this branch.
                    if ("4".equals(message.ctype) || "5".equals(message.ctype)) {
                        mComment.setText(context.getString(R.string.mine_message_comment_mention_you));
                        mName.setText(name);
                        mTime.setText(creatTime);
                        ImageLoader.getInstance().loadImage(mHead1, ImageUrlBuilder.build(message.faceimg));
                        mItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openDetail(message);
                            }
                        });
                    } else if ("1".equals(message.ctype) || "2".equals(message.ctype)) {
                        mComment.setText(context.getString(R.string.mine_message_detail_mention_you));
                        mName.setText(name);
                        mTime.setText(creatTime);
                        ImageLoader.getInstance().loadImage(mHead1, ImageUrlBuilder.build(message.faceimg));
                        mItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openDetail(message);
                            }
                        });
                    }
                    break;
                case "3": // 系统消息
                    // System rows hide the avatar and time views and put the creation time into
                    // mComment instead.
                    mHead1.setVisibility(View.GONE);
                    mTime.setVisibility(View.GONE);
                    // The null case is handled on the bean itself, so the length used for the grey
                    // span below is always defined.
                    if (message.message == null) {
                        message.message = "";
                    }
                    // Two spans go over the formatted text. The grey one covers its first
                    // message.length() characters. The 0.9 size one runs from min(ctitle length,
                    // text length) to the end. Example: ctitle of 3 characters and text of 10
                    // gives a size span from 3 to 10.
                    String commentSystemMsg = context.getString(R.string.mine_message_look_detail, message.message);
                    SpannableString titleSpannable = new SpannableString(commentSystemMsg);
                    int titleLength = Math.min(commentTitle.length(), titleSpannable.length());
                    ForegroundColorSpan commentSpannable = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.grey_999999));
                    titleSpannable.setSpan(commentSpannable, 0, message.message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.9f);
                    titleSpannable.setSpan(sizeSpan, titleLength, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mName.setText(titleSpannable);
                    mComment.setText(creatTime);
                    mItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A message with touserid set and an empty fromuserid opens the
                            // feedback screen with its id and ctitle; every other message opens
                            // the detail screen.
                            if (!TextUtils.isEmpty(message.touserid) && TextUtils.isEmpty(message.fromuserid)) { // 我的反馈
                                DelPostFeedbackActivity.launch(activity, message.id, message.ctitle);
                            } else {
                                openDetail(message);
                            }
                        }
                    });
                    break;
                case "4":
                case "5":
                case "6":
                    mName.setText(name);
                    mTime.setText(creatTime);
                    ImageLoader.getInstance().loadImage(mHead1, ImageUrlBuilder.build(message.faceimg));
                    // Type "4" shows the reward text with the user's name, "5" shows likes, and
                    // "6" falls to the share text below.
                    if ("4".equals(messageType)) {
                        mComment.setText(context.getString(R.string.mine_message_reward, name));
                    } else if ("5".equals(messageType)) { // 赞过我的
                        // Made visible again because a recycled row may have had the theme hidden.
                        // Liked Q&A items (ctype "7") hide it once more just below.
                        mTheme.setVisibility(View.VISIBLE);
                        if ("1".equals(message.ctype) || "2".equals(message.ctype)) {
                            mComment.setText(context.getString(R.string.mine_message_zan_detail));
                        } else if ("4".equals(message.ctype) || "5".equals(message.ctype)) {
                            mComment.setText(context.getString(R.string.mine_message_zan_comment));
                        } else if ("7".equals(message.ctype)) {
                            mTheme.setVisibility(View.GONE);
                            mComment.setText(context.getString(R.string.mine_message_zan_wenda));
                        }
                    } else { // 转发我的
                        mComment.setText(context.getString(R.string.mine_message_share_post));
                    }

                    mItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openDetail(message);
                        }
                    });
                    break;
                case "7": // 评论我的
                    // Comment rows show the detail line and hide the time view; the creation time
                    // goes into mComment instead.
                    TextView mDetail = holder.getView(R.id.tv_message_common_detail);
                    mTime.setVisibility(View.GONE);
                    mDetail.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(message.tousername)) {
                        content = message.message == null ? "" : message.message;
                        mDetail.setText(content);
                    } else {
                        // For a reply, the reply-to text is formatted with tousername and the
                        // reply suffix appended. The grey span starts at index 2 and covers
                        // tousername plus one character. Example: a 4-character name gives a span
                        // from 2 to 7.
                        String returnString = context.getString(R.string.message_replay_comment);
                        String replayContent = context.getString(R.string.comment_reply, message.tousername) + returnString;
                        SpannableString mSpan = new SpannableString(replayContent);
                        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.grey_999999));
                        mSpan.setSpan(colorSpan1, 2, 2 + message.tousername.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mDetail.setText(mSpan);
                    }
                    ImageLoader.getInstance().loadImage(mHead1, ImageUrlBuilder.build(message.faceimg));
                    mComment.setText(creatTime);
                    mName.setText(name);
                    mItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The menu is built once on first use and then reused. It opens only
                            // on the comment tab.
                            if (context.getString(R.string.comment).equals(tabTitle)) { // 评论消息
                                if (commentMenu == null) {
                                    String[] array = context.getResources().getStringArray(R.array.mine_message_comment_bottom);
                                    commentMenu = new SingleChoiceDialogPresenter(array);
                                }
                                // The adapter position is taken at bind time and saved for
                                // onItemClickEvent to look up once a choice arrives.
                                selectedPosition = position;
                                commentMenu.show((Activity) context);
                            }
                        }
                    });
                    break;
                case "8":
                    mTime.setText(creatTime);
                    mComment.setText(context.getString(R.string.mine_message_comment_too));
                    CircularImageView mHead2 = holder.getView(R.id.civ_message_common_head2);
                    CircularImageView mHead3 = holder.getView(R.id.civ_message_common_head3);
                    CircularImageView mHead4 = holder.getView(R.id.civ_message_common_head4);
                    CircularImageView mHead5 = holder.getView(R.id.civ_message_common_head5);
                    RelativeLayout mHeadLayout1 = holder.getView(R.id.iv_mine_head_layout);
                    RelativeLayout mHeadLayout2 = holder.getView(R.id.iv_mine_head_layout2);
                    RelativeLayout mHeadLayout3 = holder.getView(R.id.iv_mine_head_layout3);
                    RelativeLayout mHeadLayout4 = holder.getView(R.id.iv_mine_head_layout4);
                    RelativeLayout mHeadLayout5 = holder.getView(R.id.iv_mine_head_layout5);
                    ImageView mVip1 = holder.getView(R.id.head_vip1);
                    ImageView mVip2 = holder.getView(R.id.head_vip2);
                    ImageView mVip3 = holder.getView(R.id.head_vip3);
                    ImageView mVip4 = holder.getView(R.id.head_vip4);
                    ImageView mVip5 = holder.getView(R.id.head_vip5);
                    ImageView[] head = new ImageView[]{mHead1, mHead2, mHead3, mHead4, mHead5};
                    RelativeLayout[] layout = new RelativeLayout[]{mHeadLayout1, mHeadLayout2, mHeadLayout3, mHeadLayout4, mHeadLayout5};
                    ImageView[] vips = new ImageView[]{mVip1, mVip2, mVip3, mVip4, mVip5};
                    // A commentcount of 0 or less shows one avatar with the username and hides
                    // slots 2 to 5. A positive count shows the count text and the top commenters.
                    int count = IntUtils.toInt(message.commentcount);
                    if (count <= 0) {
                        ImageLoader.getInstance().loadImage(mHead1, ImageUrlBuilder.build(message.faceimg));
                        mName.setText(message.username);
                        for (int j = 1; j < 5; j++) {
                            head[j].setVisibility(View.GONE);
                            layout[j].setVisibility(View.GONE);
                            vips[j].setVisibility(View.GONE);
                        }
                    } else {
                        mName.setText(context.getString(R.string.mine_message_comment_num, String.valueOf(count)));
                        // With no top commenters, head slots 2 to 5 are hidden; the first is left
                        // as it was.
                        if (message.commenttop == null || message.commenttop.size() <= 0) {
                            for (int j = 1; j < 5; j++) {
                                head[j].setVisibility(View.GONE);
                                layout[j].setVisibility(View.GONE);
                                vips[j].setVisibility(View.GONE);
                            }
                        } else {
                            int i;
                            // Each top commenter fills the slot of the same index, with the same
                            // badge precedence as the row's own badge. Example: 3 top commenters
                            // fill slots 0 to 2, and the loop after this one hides slots 3 and 4.
                            for (i = 0; i < message.commenttop.size(); i++) {
                                head[i].setVisibility(View.VISIBLE);
                                layout[i].setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().loadImage(head[i], ImageUrlBuilder.build(message.commenttop.get(i).head_pic));
                                int ifTopGuan = IntUtils.toInt(message.commenttop.get(i).ifguan);
                                String ifTopMaster = message.commenttop.get(i).ifmaster == null ? "0" : message.commenttop.get(i).ifmaster;
                                String ifTopZhuan = message.commenttop.get(i).ifzhuan == null ? "0" : message.commenttop.get(i).ifzhuan;
                                int ifTopVip = IntUtils.toInt(message.commenttop.get(i).ifvip);
                                if (ifTopGuan == 1) {
                                    vips[i].setVisibility(View.VISIBLE);
                                    vips[i].setImageResource(R.drawable.ic_ecoer_vip_red);
                                } else if ("1".equals(ifTopZhuan)) {
                                    vips[i].setVisibility(View.VISIBLE);
                                    vips[i].setImageResource(R.drawable.vip_zhuan);
                                } else if ("2".equals(ifTopZhuan)) {
                                    vips[i].setVisibility(View.VISIBLE);
                                    vips[i].setImageResource(R.drawable.vip_zhuan_2);
                                } else {
                                    if ("0".equals(ifTopMaster)) {
                                        if (ifTopVip == 1) {
                                            vips[i].setVisibility(View.VISIBLE);
                                            vips[i].setImageResource(R.drawable.ic_ecoer_vip_yellow);
                                        } else {
                                            vips[i].setVisibility(View.GONE);
                                        }
                                    } else {
                                        vips[i].setVisibility(View.VISIBLE);
                                        vips[i].setImageResource(R.drawable.ic_ecoer_master_blue);
                                    }
                                }

                            }
                            // Hides the unused head views, their layouts and badges.
                            for (int j = i; j < 5; j++) {
                                head[j].setVisibility(View.GONE);
                                layout[j].setVisibility(View.GONE);
                                vips[j].setVisibility(View.GONE);
                            }
                        }
                    }
                    mItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openDetail(message);
                        }
                    });
                    break;
                case "10": // 问答
                    // Q&A rows hide the theme image, show the message text, and send clicks to
                    // openQaDetail rather than openDetail.
                    mTheme.setVisibility(View.GONE);
                    mName.setText(name);
                    mTime.setText(creatTime);
                    ImageLoader.getInstance().loadImage(mHead1, ImageUrlBuilder.build(message.faceimg));
                    mComment.setText(content);
                    mItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openQaDetail(message);
                        }
                    });
                    break;
            }
        }
    }
}
