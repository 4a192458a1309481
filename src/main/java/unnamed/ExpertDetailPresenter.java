/*
 * Loads one expert's detail from the question-and-answer API, binds it into an already inflated
 * layout, and lets the viewer follow or unfollow that expert. The caller constructs it with a
 * source flag and owner id, then calls bindView once with the root view. bindView sets up the
 * follow button, builds expertCallback and sends the first zhuandetail request. Each reply flows
 * into bindExpert, which copies fields into strings, chooses the sections and badge to show and
 * fills the text views. After that, a finish event goes to either a fragment or an activity,
 * depending on source.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.OrderApi;
import tv.v51.android.api.WendaApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.model.ExpertBean;
import tv.v51.android.model.StringResultBean;
import tv.v51.android.presenter.AudioPlayPresenter;
import tv.v51.android.presenter.ThumbUpPresenter;
import tv.v51.android.ui.Qa.QaExpertDetailActivity;
import tv.v51.android.ui.eco.EcoerDetailActivity;

public class ExpertDetailPresenter implements View.OnClickListener {

    public final static int DEFAULT_LIMIT = 200;

    private BaseActivity activity;
    private View rootView;
    private String sourceTag;

    private TextView attentionButton;

    private ApiCallback<List<ExpertBean>> expertCallback;
    private ApiCallback<StringResultBean> attentionCallback;

    private ViewGroup rootContainer;
    private LinearLayout infoContainer;
    private RecyclerView answerList;
    private LinearLayout footerContainer;
    private TextView titleView;
    private ThumbUpPresenter detailPresenter;
    private AudioPlayPresenter audioPresenter;
    private AudioPlayPresenter videoPresenter;
    private String commentText = "";
    /**
     * Last expert taken from a non-empty reply. It stays null until one arrives, and a failure
     * does not clear it, so getExpert can return an earlier expert.
     */
    private ExpertBean expert;

    private String ownerId;
    private int mode;
    /**
     * Only compared with "0" and "1". "1" picks the fragment finish event and the header layout,
     * and "0" picks the user-info layout. Any other value leaves section visibility as the XML set
     * it and posts the activity event.
     */
    private String source;

    /**
     * Copies of the bound expert's fields, each set to "" when the field is null. expertId is what
     * the avatar click and the follow request both send.
     */
    private String expertId, userName, question, expertTag, introduction, earnings,unitPrice,guanshopFlag;

    public ExpertDetailPresenter(String source, BaseActivity activity, String ownerId, int mode) {
        this.activity = activity;
        this.ownerId = ownerId;
        this.mode = mode;
        this.source = source;
    }

    public void bindView(View view) {
        this.rootView = view;

        attentionButton = ViewFinder.find(this.rootView, R.id.tv_expert_detail_att);
        // The follow button is hidden when the signed-in user's id, turned into text, equals
        // ownerId, so it is not offered on the viewer's own detail page.
        if (IntUtils.toText(UserSession.getInstance().getUserId(activity)).equals(ownerId)) {
            attentionButton.setVisibility(View.GONE);
        } else {
            attentionButton.setVisibility(View.VISIBLE);
        }
        attentionButton.setOnClickListener(this);

        // Kept in a field so that reload can send later requests through it without running
        // bindView again.
        expertCallback = new ApiCallback<List<ExpertBean>>() {
            @Override
            public void onSuccess(List<ExpertBean> data) {
                // An empty or null list keeps the previous expert, but the finish event is still
                // posted so a listener waiting on it is released.
                if(data != null && data.size() > 0) {
                    expert = data.get(0);
                    bindExpert(data.get(0));
                }
                if ("1".equals(source))
                    EventBus.getDefault().post(new ExpertDetailFragment.DetailLoadFinishEvent());
                else
                    EventBus.getDefault().post(new QaExpertDetailActivity.ExpertDetailLoadFinishEvent());
            }

            @Override
            public void onFailure(ApiError error) {
                // A failure binds an empty ExpertBean, so every text field shows its "" fallback
                // while expert keeps its earlier value.
                bindExpert(new ExpertBean());
                if ("1".equals(source))
                    EventBus.getDefault().post(new ExpertDetailFragment.DetailLoadFinishEvent());
                else
                    EventBus.getDefault().post(new QaExpertDetailActivity.ExpertDetailLoadFinishEvent());
            }
        };
        String token = UserSession.getInstance().getToken(activity);
        // Arguments go in the order ownerId then token, the same order reload uses.
        WendaApi.request("zhuandetail", expertCallback, ownerId, token);
    }

    public void releaseVideo() {
        // Releases every JCVideoPlayer video, not just this screen's, then stops videoPresenter if
        // one is set.
        JCVideoPlayer.releaseAllVideos();
        if (videoPresenter != null) videoPresenter.stop();
    }

    /**
     * This does nothing until bindView has run. The request sends the token, as the one in
     * bindView does; zhuandetail takes both the id and the token.
     */
    public void reload(String ownerId) {
        if (rootView != null) {
            this.ownerId = ownerId;
            if (infoContainer != null) infoContainer.removeAllViews();
            commentText = "";
            String token = UserSession.getInstance().getToken(activity);
            WendaApi.request("zhuandetail", expertCallback, this.ownerId, token);
        }
    }

    public ExpertBean getExpert() {
        return expert;
    }

    private void bindExpert(final ExpertBean data) {
        expertId = data.id == null ? "" :
            data.id;
        userName = data.username == null ? "" :
                data.username;
        question = data.wenti == null ? "" :
                data.wenti;
        expertTag = data.touxian == null ? "" :
                data.touxian;
        introduction = data.jianjie == null ? "" :
                data.jianjie;
        earnings = data.damoney == null ? "" :
                data.damoney;
        unitPrice =data.danjia==null? "" :
                data.danjia;

        guanshopFlag = data.ifguanshop==null?"":
                data.ifguanshop;

        RelativeLayout userInfoRl = ViewFinder.find(rootView,R.id.user_info_rl);
        RelativeLayout postDetailNumRl =ViewFinder.find(rootView,R.id.rl_post_detail_num);
        RelativeLayout headerNumRl= ViewFinder.find(rootView,R.id.rl_header_num);
        TextView lineHeader=ViewFinder.find(rootView,R.id.line_header);

        if("0".equals(source)){
            userInfoRl.setVisibility(View.VISIBLE);
            postDetailNumRl.setVisibility(View.VISIBLE);
            headerNumRl.setVisibility(View.GONE);
            lineHeader.setVisibility(View.GONE);
        }else if("1".equals(source)){
            // With source "1", the detail counters become INVISIBLE rather than GONE, so they keep
            // their space while the header counters show.
            userInfoRl.setVisibility(View.GONE);
            postDetailNumRl.setVisibility(View.INVISIBLE);
            headerNumRl.setVisibility(View.VISIBLE);
            lineHeader.setVisibility(View.VISIBLE);
        }

        ImageView vipImage = ViewFinder.find(rootView, R.id.iv_expert_detail_vip);
        //根据guanshopFlag设置关注按钮状态
        if("0".equals(guanshopFlag))updateAttentionButton(false);
        else updateAttentionButton(true);

        // The badge is chosen in priority order: ifguan equal to 1 first, then ifzhuan "1" or "2",
        // then ifmaster. A missing ifmaster or ifzhuan counts as "0". Example: ifguan 0, ifzhuan
        // "0", ifmaster "0" and ifvip 1 give the yellow VIP badge, while ifmaster "1" gives the
        // blue master badge.
        int ifguan = IntUtils.toInt(data.ifguan);
        String ifmaster = data.ifmaster==null ?"0"
                :data.ifmaster;
        String ifzhuan = data.ifzhuan==null ?"0":data.ifzhuan;
        int ifvip = IntUtils.toInt(data.ifvip);
        if (ifguan == 1) {
            vipImage.setVisibility(View.VISIBLE);
            vipImage.setImageResource(R.drawable.ic_ecoer_vip_red);
        } else if("1".equals(ifzhuan)){
            vipImage.setVisibility(View.VISIBLE);
            vipImage.setImageResource(R.drawable.vip_zhuan);
        }else if ("2".equals(ifzhuan)) {
            vipImage.setVisibility(View.VISIBLE);
            vipImage.setImageResource(R.drawable.vip_zhuan_2);
        }else if ("0".equals(ifmaster)) {
            if (ifvip == 1) {
                vipImage.setVisibility(View.VISIBLE);
                vipImage.setImageResource(R.drawable.ic_ecoer_vip_yellow);
            }else {
                vipImage.setVisibility(View.GONE);
            }

        } else {
            vipImage.setVisibility(View.VISIBLE);
            vipImage.setImageResource(R.drawable.ic_ecoer_master_blue);
        }

        CircularImageView decoratedImageView = ViewFinder.find(rootView, R.id.civ_expert_detail_head);
        ImageLoader.getInstance().loadImage(decoratedImageView, ImageUrlBuilder.build(data.faceimg));

        // The listener is replaced on each bind and reads the expertId field when tapped, so it
        // opens the most recently bound expert.
        decoratedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EcoerDetailActivity.start(activity, expertId);
            }
        });

        TextView userNameText = ViewFinder.find(rootView, R.id.tv_expert_detail_title);
        TextView questionText = ViewFinder.find(rootView, R.id.tv_expert_detail_answer_count);
        TextView expertTagText = ViewFinder.find(rootView, R.id.tv_expert_detail_title1);
        TextView introText = ViewFinder.find(rootView, R.id.tv_expert_detail_description);
        TextView questionNumText = ViewFinder.find(rootView, R.id.tv_expert_detail_answer_num);
        TextView earningsText = ViewFinder.find(rootView, R.id.tv_expert_detail_money_num);
        TextView headerQestionCount = ViewFinder.find(rootView,R.id.tv_header_answer_num);
        TextView headerEarningsMoney =ViewFinder.find(rootView,R.id.tv_header_money_num);
        TextView costText=ViewFinder.find(rootView,R.id.tv_expert_detail_cost_num);

        // The red span runs from index 3 to three characters before the end. setSpan rejects a
        // start past the end, so the formatted text must be at least six characters long. The same
        // SpannableString is set on three views.
        SpannableString questionContent = new SpannableString(activity.getString(R.string.answer_qa_num, question));
        questionContent.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(activity, R.color.red_e84064)),3, questionContent.length() - 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Here the red span runs from index 3 to the end, and earningContent is shared by the
        // detail and header money views.
        SpannableString earningContent = new SpannableString(activity.getString(R.string.earnr_qa_num,earnings));
        earningContent.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(activity, R.color.red_e84064)) ,3,earningContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userNameText.setText(userName);
        questionText.setText(questionContent);
        expertTagText.setText(expertTag);
        introText.setText(introduction);
        questionNumText.setText(questionContent);
        earningsText.setText(earningContent);
        headerQestionCount.setText(questionContent);
        headerEarningsMoney.setText(earningContent);
        // A missing danjia leaves just the currency sign.
        costText.setText("¥" + unitPrice);
    }

    /**
     * Needs bindView to have set rootView first. The count fills the ecosphere_content_common
     * format string.
     */
    public void setCommentCount(String content) {
        TextView commentNumText = ViewFinder.find(rootView, R.id.tv_post_detail_comment_num);
        commentNumText.setText(activity.getString(R.string.ecosphere_content_common, content));
    }

    /**
     * Sets text, background and text color together, so the button always matches one of exactly
     * two looks.
     */
    private void updateAttentionButton(boolean isAttentioned) {
        if (isAttentioned) {
            attentionButton.setText(activity.getString(R.string.ecoer_detail_followed));
            attentionButton.setBackgroundResource(R.drawable.bg_ecosphere_search);
            attentionButton.setTextColor(ContextCompat.getColor(activity, R.color.grey_b3b3b3));
        } else {
            attentionButton.setText(activity.getString(R.string.common_attention));
            attentionButton.setBackgroundResource(R.drawable.bg_btn_red_line);
            attentionButton.setTextColor(ContextCompat.getColor(activity, R.color.red_e84064));
        }
    }

    /**
     * 点击关注or取消关注
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_expert_detail_att:
                final String token = UserSession.getInstance().getToken(activity);
                // The token is read before the login check. A false result from requireLogin ends
                // the click without sending any request.
                if (!UserSession.requireLogin(activity)) {
                    return;
                }
                // A new callback is built on each click. The button state comes only from the
                // reply's notice: a notice equal to the compared text gives the unfollowed look,
                // and any other notice gives the followed look. A failure changes nothing.
                attentionCallback = new ApiCallback<StringResultBean>() {
                    @Override
                    public void onSuccess(StringResultBean data) {
                        updateAttentionButton(!"取消关注成功".equals(data.notice));
                    }

                    @Override
                    public void onFailure(ApiError error) {

                    }
                };

                // Sends the token and then expertId. expertId stays null until bindExpert has run
                // once, whether from a reply or a failure.
                OrderApi.request("guanzhu", attentionCallback, token, expertId);

                break;
            default:
                break;
        }
    }

    public String getSourceTag() {
        return sourceTag;
    }
}
