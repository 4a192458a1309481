/*
 * Loads a question with the "problemdetail" request and renders it into views looked up in the
 * host activity. The result is an author header with badge, reward and counts, followed by the
 * body as text, image, audio and video sections. The first bean of a successful response is kept
 * in comment, handed to the optional OnCommentLoadedListener, bound, and announced with a
 * QaDetailLoadEvent. Text sections build up contentBuffer, which getContentText returns.
 * reloadQuestion clears the body and buffer and reuses the callback that loadQuestion created,
 * which both constructors set up first.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.WendaApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.model.ExpertCommentBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.presenter.AudioPlayPresenter;

import wxc.android.logwriter.L;

public class QaDetailPanel {
    private ApiCallback<List<ExpertCommentBean>> loadCallback;
    private Activity context;
    private BaseActivity activity;
    private String problemId;
    private LinearLayout contentLayout;
    private AudioPlayPresenter audioPresenter;
    private OnCommentLoadedListener listener;
    private String contentText;
    private ExpertCommentBean comment;

    /**
     * This constructor takes no listener, and the request is sent from inside it.
     */
    public QaDetailPanel(Activity context, BaseActivity activity, String problemId) {
        this.activity = activity;
        this.context = context;
        this.problemId = problemId;
        loadQuestion();
    }

    /**
     * The listener is stored before loadQuestion, so the first response can reach it.
     */
    public QaDetailPanel(Activity context, BaseActivity activity, String problemId, OnCommentLoadedListener listener) {
        this.activity = activity;
        this.context = context;
        this.problemId = problemId;
        this.listener = listener;
        loadQuestion();
    }

    /**
     * Builds a new callback and sends the request. An empty or null response binds nothing and
     * posts no event, and a failure gets only the base callback's handling.
     */
    public void loadQuestion() {
        loadCallback = new BaseApiCallback<List<ExpertCommentBean>>(context, R.string.common_loading) {
            @Override
            public void onSuccess(List<ExpertCommentBean> response) {
                super.onSuccess(response);
                if (response != null && response.size() > 0) {
                    comment = response.get(0);
                    // The listener hears about the bean first, before any view is bound.
                    if (listener != null) {
                        listener.onCommentLoaded(comment);
                    }
                    bindQuestion(comment);
                    bindAnswerContent(comment);

                    EventBus.getDefault().post(new QaDetailLoadEvent());
                }
            }

            @Override
            public void onFailure(ApiError error) {
                super.onFailure(error);
            }
        };
        String token = UserSession.getInstance().getToken(context);
        WendaApi.request("problemdetail", loadCallback, token, problemId);
    }

    /**
     * releaseAllVideos is a static call on the player library. Only the presenter held in
     * audioPresenter, the last audio section bound, is stopped.
     */
    public void releaseMedia() {
        JCVideoPlayer.releaseAllVideos();
        if (audioPresenter != null) {
            audioPresenter.stop();
        }
    }

    public void onResume() {

    }

    /**
     * Does nothing until a question with content has been bound, because contentLayout is only
     * looked up at that point. Otherwise it switches the id, clears the rendered body and buffered
     * text, and resends with the existing callback.
     */
    public void reloadQuestion(String problemId) {
        if (contentLayout != null) {
            this.problemId = problemId;
            contentLayout.removeAllViews();
            contentBuffer = "";

            String token = UserSession.getInstance().getToken(context);
            WendaApi.request("problemdetail", loadCallback, token, this.problemId);
        }
    }

    public ExpertCommentBean getComment() {
        return comment;
    }

    /**
     * Holds the plain text of the bound question's text sections, and is an empty string when
     * there are none.
     */
    private String contentBuffer = "";
    /**
     * These fields are null-safe copies of the last bound bean's values, with missing values
     * stored as empty strings.
     */
    private String questionId;
    private String username;
    private String viewCount;
    private String ding;
    private String money;
    private String createTime;

    private void bindQuestion(final ExpertCommentBean bean) {
        questionId = bean.id == null ? "" : bean.id;
        username = bean.username == null ? "" : bean.username;
        viewCount = bean.view == null ? "" : bean.view;
        ding = bean.ding == null ? "" : bean.ding;
        money = bean.jine == null ? "" : bean.jine;
        createTime = bean.creat_time == null ? "" : bean.creat_time;

        CircularImageView headView = ViewFinder.find(context, R.id.civ_qa_detail_head);
        ImageLoader.getInstance().loadImage(headView, ImageUrlBuilder.build(bean.faceimg));

        TextView moneyView = ViewFinder.find(context, R.id.tv_qa_detail_money);
        TextView timeView = ViewFinder.find(context, R.id.tv_qa_detail_time);
        TextView titleView = ViewFinder.find(context, R.id.tv_qa_detail_title);
        TextView likeView = ViewFinder.find(context, R.id.tv_qa_detail_like_num);
        TextView scanView = ViewFinder.find(context, R.id.tv_qa_detail_scan_num);
        ImageView vipView = ViewFinder.find(context, R.id.iv_qa_detail_vip);

        // Uses the same badge rule as the answer header: ifguan first, then ifzhuan, then ifmaster
        // together with ifvip.
        int ifGuan = IntUtils.toInt(bean.ifguan);
        String ifMaster = bean.ifmaster == null ? "0" : bean.ifmaster;
        String ifZhuan = bean.ifzhuan == null ? "0" : bean.ifzhuan;
        int ifVip = IntUtils.toInt(bean.ifvip);
        if (ifGuan == 1) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setImageResource(R.drawable.ic_ecoer_vip_red);
        } else if ("1".equals(ifZhuan)) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setImageResource(R.drawable.vip_zhuan);
        } else if ("2".equals(ifZhuan)) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setImageResource(R.drawable.vip_zhuan_2);
        } else if ("0".equals(ifMaster)) {
            if (ifVip == 1) {
                vipView.setVisibility(View.VISIBLE);
                vipView.setImageResource(R.drawable.ic_ecoer_vip_yellow);
            } else {
                vipView.setVisibility(View.GONE);
            }
        } else {
            vipView.setVisibility(View.VISIBLE);
            vipView.setImageResource(R.drawable.ic_ecoer_master_blue);
        }

        titleView.setText(username);
        likeView.setText(ding);
        scanView.setText(viewCount);

        // Characters from index 2 to the end are colored red, so the first two characters of the
        // formatted string keep the default color. Example: a 7-character string gets the span on
        // indices 2 to 6.
        SpannableString spannableString = new SpannableString(context.getString(R.string.shang_money, money));
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red_e84064)), 2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        moneyView.setText(spannableString);
        // createTime holds seconds, and multiplying by 1000L gives milliseconds: 100 becomes
        // 100000.
        timeView.setText(IntUtils.formatTime(IntUtils.toLong(createTime) * 1000L));
    }

    private void bindAnswerContent(ExpertCommentBean bean) {
        // A question without content2 falls back to content1, and the fallback is written back
        // into the bean itself.
        if (bean.content2 == null) {
            bean.content2 = bean.content1;
        }
        if (bean.content2 != null && bean.content2.size() > 0) {
            // Looked up only when there is content, which is what later lets reloadQuestion work.
            // Views are appended without clearing, and reloadQuestion does the clearing.
            contentLayout = ViewFinder.find(context, R.id.ll_qa_content);

            LayoutInflater inflater = LayoutInflater.from(contentLayout.getContext());
            int topMargin = IntUtils.dp2px(context, 8);

            // Sections render in list order, and unknown types are skipped.
            for (SectionBean section : bean.content2) {
                if ("text".equals(section.type)) {

                    TextView textView = (TextView) inflater.inflate(R.layout.item_common_detail_text, contentLayout, false);
                    textView.setText(section.text);
                    textView.setTextColor(ContextCompat.getColor(context, R.color.grey_999999));
                    contentLayout.addView(textView);
                    ((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).topMargin = topMargin;
                    // The question text is collected into contentBuffer, which getContentText
                    // returns.
                    contentBuffer += (section.text == null ? "" : section.text);
                } else if ("image".equals(section.type)) {
                    ImageView imageView = (ImageView) inflater.inflate(R.layout.item_common_detail_image, contentLayout, false);
                    contentLayout.addView(imageView);
                    ((ViewGroup.MarginLayoutParams) imageView.getLayoutParams()).topMargin = topMargin;
                    ImageLoader.getInstance().loadFitWidthImage(imageView, ImageUrlBuilder.build(section.url));
                } else if ("audio".equals(section.type)) {
                    View itemView = inflater.inflate(R.layout.item_common_detail_audio, contentLayout, false);

                    if (section.thumb != null) {
                        ImageView playView = ViewFinder.find(itemView, R.id.ic_post_detail_audio);
                        ImageLoader.getInstance().loadImageWithColorPlaceholder(playView, ImageUrlBuilder.build(section.thumb));
                    }

                    // Each audio section gets a presenter registered with the host activity, and
                    // the field keeps only the last one.
                    audioPresenter = new AudioPlayPresenter();
                    audioPresenter.bind(activity, itemView, section,false);
                    activity.registerComponent(audioPresenter);
                    contentLayout.addView(itemView);
                    ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).topMargin = topMargin;
                } else if ("video".equals(section.type)) {
                    JCVideoPlayerStandard video;
                    // A null url is skipped. Both branches pass the url through
                    // ImageUrlBuilder.build and size the player the same way.
                    if (section.url != null) {
                        if (section.url.startsWith("http://")) {
                            video = (JCVideoPlayerStandard) inflater.inflate(R.layout.item_common_detail_video, contentLayout, false);

                            if (!StringUtils.isEmpty(section.width) && !StringUtils.isEmpty(section.height)) {
                                // Width divided by height, floored at 10/12. Example: 720x1280
                                // gives 0.5625, so 10/12 is used; 1920x1080 gives 1.78, which is
                                // used as is. Index 1 of the result sets the player height.
                                float ratio = (float)Integer.parseInt(section.width) / Integer.parseInt(section.height);
                                L.e("-----ratio-------", ratio);
                                int heightRatio[];
                                if (ratio < (10f / 12)) {
                                    heightRatio = ScreenUtils.calcSizeByRatio(10f / 12);
                                } else {
                                    heightRatio = ScreenUtils.calcSizeByRatio(ratio);
                                }
                                ((ViewGroup.MarginLayoutParams) video.getLayoutParams()).height = heightRatio[1];
                            }

                            video.setUp(ImageUrlBuilder.build(section.url), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
                            if (section.thumb != null) {
                                ImageLoader.getInstance().loadImageFromEmpty(video.thumbImageView, ImageUrlBuilder.build(section.thumb));
                            }
                            contentLayout.addView(video);
                            ((ViewGroup.MarginLayoutParams) video.getLayoutParams()).topMargin = topMargin;
                        } else {
                            video = (JCVideoPlayerStandard) inflater.inflate(R.layout.item_common_detail_video, contentLayout, false);

                            if (!StringUtils.isEmpty(section.width) && !StringUtils.isEmpty(section.height)) {
                                float ratio = (float) Integer.parseInt(section.width) / Integer.parseInt(section.height);
                                L.e("-----ratio-------", ratio);
                                int heightRatio[];
                                if (ratio < (10f / 12)) {
                                    heightRatio = ScreenUtils.calcSizeByRatio(10f / 12);
                                } else {
                                    heightRatio = ScreenUtils.calcSizeByRatio(ratio);
                                }
                                ((ViewGroup.MarginLayoutParams) video.getLayoutParams()).height = heightRatio[1];
                            }

                            video.setUp(ImageUrlBuilder.build(section.url), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
                            if (section.thumb != null) {
                                ImageLoader.getInstance().loadImageFromEmpty(video.thumbImageView, ImageUrlBuilder.build(section.thumb));
                            }

                            contentLayout.addView(video);
                            ((ViewGroup.MarginLayoutParams) video.getLayoutParams()).topMargin = topMargin;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the text gathered by bindAnswerContent, which reloadQuestion resets.
     */
    public String getContentText() {
        return contentBuffer;
    }

    /**
     * ExpertAnswerPanel implements this to receive the loaded question bean.
     */
    public interface OnCommentLoadedListener {
        void onCommentLoaded(ExpertCommentBean bean);
    }
}
