/*
 * Drives the answer half of a question-and-answer detail screen. It looks up views in the host
 * activity, fetches the answer with the "answerdetail" request, and renders the author header,
 * price and praise count, plus the body sections once the answer is paid for. A QaDetailPanel that
 * it creates loads the question side and passes the loaded bean back through onCommentLoaded.
 * Payment starts when the user taps the price. Success arrives either straight from the pay helper
 * or later, when onResume calls checkOrderStatus with the order code the helper reported. Both
 * success paths set payStatus to "1", reload the answer and post a refresh event.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.OrderApi;
import tv.v51.android.api.WendaApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.BaseActivity2;
import tv.v51.android.model.ExpertCommentBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.presenter.AudioPlayPresenter;
import tv.v51.android.presenter.ExpertCommentDingPresenter;
import tv.v51.android.ui.Qa.QaExpertDetailActivity;
import tv.v51.android.view.ConfirmDialog;

import wxc.android.logwriter.L;

/**
 * Callers construct this class directly with a host activity, and every view it binds is looked up
 * in context rather than in a layout of its own.
 */
public class ExpertAnswerPanel extends BaseActivity2 implements QaDetailPanel.OnCommentLoadedListener {
    public static final int REQUEST_CODE = 101;

    private Activity context;
    private BaseActivity activity;
    private String ownerId;
    private String viewMode;
    private String answerId;
    private String payStatus;
    /**
     * Each tap on the price replaces this with a fresh PayHelper, and the confirm listener calls
     * pay() on whichever helper is current.
     */
    private PayHelper payDialog;
    /**
     * Holds the order code reported by the last PayHelper, and a non-empty value means
     * checkOrderStatus still has an order to confirm. An empty string, not null, marks that there
     * is none, because checkOrderStatus tests it with TextUtils.isEmpty.
     */
    private String pendingOrderId = "";

    private LinearLayout taAnswerLayout;
    private LinearLayout mineAnswerLayout;
    private LinearLayout answerContentLayout;
    private LinearLayout contentLayout;
    private CircularImageView headView;
    private TextView titleView;
    private ImageView vipView;
    private TextView costView;
    private TextView zanView;
    private TextView msgView;
    private TextView timeView;
    private QaDetailPanel detailPanel;
    private ApiCallback<List<ExpertCommentBean>> answerCallback;
    private ConfirmDialog checkDialog;
    private ExpertCommentDingPresenter praisePresenter;
    private AudioPlayPresenter audioPresenter;
    /**
     * Holds the joined text of the paid answer's text sections and is rebuilt on each paid bind.
     */
    private String answerText = "";
    protected int pageIndex = 1;
    /**
     * Holds the question bean that detailPanel pushes through onCommentLoaded, and stays null
     * until that request succeeds.
     */
    private ExpertCommentBean comment;
    private boolean isFirstLoad = true;
    /**
     * The arguments are stored before initViews runs, because initViews reads ownerId, viewMode
     * and answerId and may already send the answer request.
     */
    public ExpertAnswerPanel(BaseActivity activity, Activity context, String answerId, String ownerId, String payStatus, String viewMode) {
        this.payStatus = payStatus;
        this.activity = activity;
        this.context = context;
        this.ownerId = ownerId;
        this.viewMode = viewMode;
        this.answerId = answerId;
        initViews();
    }

    /**
     * Asks the server for the state of the pending order, if there is one. On status "1" it does
     * the same as a direct pay success: it shows the body, marks the answer paid, reloads it,
     * posts RefreshAnswerEvent and clears the pending code so later resumes stop asking. Any other
     * status leaves the code in place.
     */
    public void checkOrderStatus() {
        if (!TextUtils.isEmpty(pendingOrderId)) {
            String token = UserSession.getInstance().getToken(context);
            OrderApi.request("orderstatus", new ApiCallback<OrderApi.OrderStatus>() {
                @Override
                public void onSuccess(OrderApi.OrderStatus response) {
                    if (response.status.equals("1")) {
                        answerContentLayout.setVisibility(View.VISIBLE);
                        payStatus = "1";
                        // reloadAfterPay refetches with payStatus already set to "1", so
                        // bindComment takes the paid branch and fills answerContentLayout.
                        reloadAfterPay();

                        EventBus.getDefault().post(new QaExpertDetailActivity.RefreshAnswerEvent());
                        pendingOrderId = "";
                    }
                }

                @Override
                public void onFailure(ApiError error) {
                    // A failed status request keeps the pending order, so the next onResume asks again.
                }
            }, token, pendingOrderId);
        }
    }

    /**
     * Caches the views, then builds the shared answer callback, then creates the question panel,
     * which sends its own request straight away. Last, it chooses the starting layout; the
     * callback must exist before that step, because loadAnswerDetail hands it to the request.
     */
    private void initViews() {
        praisePresenter = new ExpertCommentDingPresenter(context);

        checkDialog = new ConfirmDialog(context, context.getString(R.string.expert_dialog_check_title), context.getString(R.string.expert_dialog_upload_message));
        taAnswerLayout = ViewFinder.find(context, R.id.ta_answer_llt);
        mineAnswerLayout = ViewFinder.find(context, R.id.mine_answer_llt);
        contentLayout = ViewFinder.find(context, R.id.content);
        answerContentLayout = ViewFinder.find(context, R.id.ll_answer_content);
        headView = ViewFinder.find(context, R.id.civ_media_att_item_head);
        titleView = ViewFinder.find(context, R.id.tv_media_att_item_title);
        vipView = ViewFinder.find(context, R.id.iv_media_popular_vip);
        costView = ViewFinder.find(context, R.id.tv_expert_ask_cost);
        zanView = ViewFinder.find(context, R.id.tv_media_att_item_zan_num);
        msgView = ViewFinder.find(context, R.id.tv_media_att_item_msg_num);
        timeView = ViewFinder.find(context, R.id.tv_media_att_item_time);
        // Passing this makes the panel the listener, so comment is filled in when the question
        // loads.
        detailPanel = new QaDetailPanel(context, activity, answerId, this);

        // Shared callback for every answer-detail load. An empty or null response list binds
        // nothing.
        answerCallback = new BaseApiCallback<List<ExpertCommentBean>>(context, R.string.common_loading) {
            @Override
            public void onSuccess(List<ExpertCommentBean> response) {
                super.onSuccess(response);
                if (response != null && !response.isEmpty()) {
                    bindComment(response.get(0));
                }

                // The event is posted after every successful response, including an empty one, so
                // listeners learn the load finished even when nothing was bound.
                EventBus.getDefault().post(new QaDetailLoadEvent());
            }

            @Override
            public void onFailure(ApiError error) {
                super.onFailure(error);
            }
        };

        // The owner with viewMode "0" sees the mine layout, a non-owner with "0" sees neither
        // layout, and "1" loads the answer in both cases. Any other viewMode leaves the layouts as
        // inflated and posts no event from this panel.
        if (UserSession.getInstance().getUserId(context).equals(ownerId)) {
            if ("0".equals(viewMode)) {
                mineAnswerLayout.setVisibility(View.VISIBLE);
                taAnswerLayout.setVisibility(View.GONE);

                EventBus.getDefault().post(new QaDetailLoadEvent());
            } else if ("1".equals(viewMode)){
                loadAnswerDetail();
            }
        } else {
            if ("0".equals(viewMode)) {
                mineAnswerLayout.setVisibility(View.GONE);
                taAnswerLayout.setVisibility(View.GONE);

                EventBus.getDefault().post(new QaDetailLoadEvent());
            } else if ("1".equals(viewMode)){
                loadAnswerDetail();
            }
        }
    }

    /**
     * Sends the "answerdetail" request for answerId with the session token. Every response goes to
     * answerCallback, which binds only the first bean.
     */
    public void loadAnswerDetail() {
        String token = UserSession.getInstance().getToken(context);
        WendaApi.QaAnswerParams params = new WendaApi.QaAnswerParams();
        params.tid = answerId;
        params.needcut = "1";
        params.ifguakai = "1";
        params.token = token;
        WendaApi.request("answerdetail", answerCallback, params);
    }

    /**
     * Switches to another id and refetches both the answer and, through detailPanel, the question
     * under that same id.
     */
    public void reloadAnswer(String answerId) {
        isFirstLoad = true;

        this.answerId = answerId;
        loadAnswerDetail();

        detailPanel.reloadQuestion(this.answerId);
    }

    /**
     * Both payment-success paths call this, and it refetches the current answer without changing
     * the id.
     */
    public void reloadAfterPay() {
        isFirstLoad = false;
        loadAnswerDetail();
    }

    public String getQuestionText() {
        return detailPanel.getContentText();
    }

    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delegates to detailPanel, which releases the video players and stops its last audio
     * presenter.
     */
    public void onPause() {
        detailPanel.releaseMedia();
    }

    /**
     * Each resume rechecks a pending order, so a payment that finished while the screen was paused
     * is picked up here.
     */
    public void onResume() {
        detailPanel.onResume();
        checkOrderStatus();
    }

    /**
     * Renders the header, price, praise and time for one answer, and renders the body only when
     * payStatus is "1". answerContentLayout is cleared before the sections are appended, so
     * binding twice in the paid state shows the content once.
     */
    private void bindComment(final ExpertCommentBean bean) {
        // Badge priority, where the first match wins: ifguan 1 gives the red VIP icon, and ifzhuan
        // "1" or "2" gives its own icon. Next, ifmaster "0" (also when null) shows the yellow VIP
        // icon only when ifvip is 1 and hides the badge otherwise. Any other ifmaster shows the
        // blue master icon. Example: ifguan "0", ifzhuan null and ifmaster "1" end on the blue
        // icon.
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

        ImageLoader.getInstance().loadImage(headView, ImageUrlBuilder.build(bean.faceimg));

        String username = bean.username == null ? "" : bean.username;
        titleView.setText(username);
        // The view count goes into msgView, with "0" when it is absent.
        String msgNum = bean.view == null ? "0" : bean.view;
        msgView.setText(msgNum);

        String answerCost = bean.guakainum == null ? "0" : bean.guakainum;// 回答的挂开价格
        costView.setText(context.getString(R.string.expert_check_cost, answerCost));
        // Tapping the price asks for confirmation, then starts the payment
        costView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates a fresh helper on each tap, bound to this answer's id. It hands back the
                // order code, which is stored so checkOrderStatus can confirm the order later if
                // no direct result arrives.
                ExpertAnswerPanel.this.payDialog = new PayHelper(context, "6", "3", bean.id, new PayHelper.OrderCodeListener() {
                    @Override
                    public void onOrderCode(String code) {
                        pendingOrderId = code;
                    }
                });

                ExpertAnswerPanel.this.payDialog.setResultListener(new PayHelper.PayResultListener() {
                    @Override
                    public void onPaySuccess(String message) {
                        // Only the message "ok" counts as paid; any other message changes nothing.
                        if (message.equals("ok")) {
                            answerContentLayout.setVisibility(View.VISIBLE);
                            payStatus = "1";
                            reloadAfterPay();

                            EventBus.getDefault().post(new QaExpertDetailActivity.RefreshAnswerEvent());
                            pendingOrderId = "";
                        }
                    }

                    @Override
                    public void onPayCancel() {

                    }

                    @Override
                    public void onPayFailed() {

                    }
                });
                // The listeners are reset on each tap, so confirming always pays through the
                // helper just created.
                checkDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        checkDialog.dismiss();
                        payDialog.pay();
                    }

                    @Override
                    public void onCancel() {
                        checkDialog.dismiss();
                    }
                });
                // The guard stops a repeated tap from showing the dialog again while it is already
                // open.
                if (!checkDialog.isShowing()) {
                    checkDialog.show();
                }
            }
        });
        praisePresenter.updateDingView(zanView, bean);
        zanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when the current user id equals fromuserid, so an author cannot
                // praise their own answer.
                if (!UserSession.getInstance().getUserId(context).equals(bean.fromuserid)) {
                    praisePresenter.clickDing(zanView, bean);
                }
            }
        });
        // creat_time is in seconds, and multiplying by 1000L gives milliseconds as a long: "100"
        // becomes 100000.
        String time = IntUtils.formatTime(IntUtils.toLong(bean.creat_time) * 1000L);
        timeView.setText(time);
        // A bind always switches to the other-user answer layout, whoever the owner is.
        mineAnswerLayout.setVisibility(View.GONE);
        taAnswerLayout.setVisibility(View.VISIBLE);
        // Unpaid disables praise, shows the price and hides the body. Paid does the reverse and
        // rebuilds the body. Any other payStatus leaves visibility as it was.
        if ("0".equals(payStatus)) {
            zanView.setEnabled(false);
            costView.setVisibility(View.VISIBLE);
            answerContentLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else if ("1".equals(payStatus)) {
            zanView.setEnabled(true);
            costView.setVisibility(View.GONE);
            answerContentLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            answerContentLayout.removeAllViews();
            answerText = "";
            if (bean.content2 != null && bean.content2.size() > 0) {
                LayoutInflater inflater = LayoutInflater.from(answerContentLayout.getContext());
                // Every section gets this 8dp top margin, set on the params created by inflating
                // against answerContentLayout.
                int topMargin = IntUtils.dp2px(context, 8);
                // Sections render in server order, and any type other than text, image, audio or
                // video is skipped.
                for (SectionBean section : bean.content2) {
                    if ("text".equals(section.type)) {
                        TextView textView = (TextView) inflater.inflate(R.layout.item_common_detail_text, answerContentLayout, false);
                        textView.setText(section.text);
                        textView.setTextColor(ContextCompat.getColor(context, R.color.grey_999999));
                        answerContentLayout.addView(textView);
                        ((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).topMargin = topMargin;
                        // answerText gathers the plain text of all text sections. It is reset
                        // on every paid bind.
                        answerText += (section.text == null ? "" : section.text);
                    } else if ("image".equals(section.type)) {
                        ImageView imageView = (ImageView) inflater.inflate(R.layout.item_common_detail_image, answerContentLayout, false);
                        answerContentLayout.addView(imageView);
                        ((ViewGroup.MarginLayoutParams) imageView.getLayoutParams()).topMargin = topMargin;

                        ImageLoader.getInstance().loadFitWidthImage(imageView, ImageUrlBuilder.build(section.url));
                    } else if ("audio".equals(section.type)) {
                        View itemView = inflater.inflate(R.layout.item_common_detail_audio, answerContentLayout, false);

                        if (section.thumb != null) {
                            ImageView playView = ViewFinder.find(itemView, R.id.ic_post_detail_audio);
                            ImageLoader.getInstance().loadImageWithColorPlaceholder(playView, ImageUrlBuilder.build(section.thumb));
                        }

                        // Each audio section gets its own presenter registered with the host
                        // activity, but the field keeps only the last one.
                        audioPresenter = new AudioPlayPresenter();
                        audioPresenter.bind(activity, itemView, section, false);
                        activity.registerComponent(audioPresenter);
                        answerContentLayout.addView(itemView);
                        ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).topMargin = topMargin;
                    } else if ("video".equals(section.type)) {
                        JCVideoPlayerStandard video;
                        if (section.url != null) {
                            if (section.url.startsWith("http://")) {
                                video = (JCVideoPlayerStandard) inflater.inflate(R.layout.item_common_detail_video, answerContentLayout, false);

                                if (!StringUtils.isEmpty(section.width) && !StringUtils.isEmpty(section.height)) {
                                    // The ratio is width divided by height, floored at 10/12.
                                    // Example: 720x1280 gives 0.5625, which is below 0.833, so
                                    // 10/12 is used; 1280x720 gives 1.78, which is used as is.
                                    // Index 1 of the result becomes the player height, and a
                                    // missing width or height keeps the layout's own height.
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

                                answerContentLayout.addView(video);
                                ((ViewGroup.MarginLayoutParams) video.getLayoutParams()).topMargin = topMargin;
                            } else {
                                video = (JCVideoPlayerStandard) inflater.inflate(R.layout.item_common_detail_video, answerContentLayout, false);

                                // Sized the same way as in the http branch.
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

                                video.setUp(section.url, JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
                                if (section.thumb != null) {
                                    ImageLoader.getInstance().loadImageFromEmpty(video.thumbImageView, ImageUrlBuilder.build(section.thumb));
                                }
                                answerContentLayout.addView(video);
                                ((ViewGroup.MarginLayoutParams) video.getLayoutParams()).topMargin = topMargin;
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns the question bean reported by detailPanel, or null before it has loaded.
     */
    public ExpertCommentBean getComment() {
        return comment;
    }

    @Override
    public void onCommentLoaded(ExpertCommentBean bean) {
        comment = bean;
    }
}
