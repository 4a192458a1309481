/*
 * Shows the current user's expert profile and related actions. initViews sets up the entry rows,
 * the apply row, the price input and the rules link, then loadExpert fetches the profile through
 * WendaApi "zhuandetail". bindExpert fills in the header and uses the ifzhuan status to show or
 * hide the answer list, the pricing block and the badge, and to enable or disable the apply row.
 * The apply row opens ApplyForWendaActivity with request code 1. Both a successful application and
 * a successful price offer call loadExpert again, so the screen is bound again from the new
 * response.
 */
package tv.v51.android.ui.mine.wenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.WendaApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.ExpertBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.Qa.QaAnswerListActivity;
import tv.v51.android.ui.Qa.QaAskListActivity;
import tv.v51.android.ui.Qa.WendaRulesActivity;

import unnamed.ApiError;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class MineWendaActivity extends BaseActivity implements View.OnClickListener {

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();
    private LinearLayout askListItem;
    private LinearLayout answerListItem;
    private LinearLayout mainView;
    private RelativeLayout applyItem;
    private RelativeLayout askPayItem;
    private RelativeLayout ruleItem;
    private TextView applyTitle;
    private ImageView applyStatusIcon;
    private TextView applyStatusText;
    private TextView askPayTitle;
    private EditText costInput;
    private TextView askCostButton;
    /**
     * Created once in initViews and reused by every loadExpert call.
     */
    private ApiCallback<List<ExpertBean>> expertCallback;
    private ApiCallback<Void> offerCallback;
    /**
     * Holds the first element of the last successful non-empty response. An empty response or a
     * failure does not replace it.
     */
    private ExpertBean expert;
    /**
     * This field and the five after it hold text copies of the bound expert, and bindExpert
     * replaces any null with empty text.
     */
    private String username;
    private String question;
    private String badge;
    private String introduction;
    private String money;
    private String unitPrice;

    /**
     * Adds NEW_TASK only for callers that are not an Activity, because Android needs that flag to
     * start an activity from such a context.
     */
    public static void launch(Context from) {
        Intent starter = new Intent(from, MineWendaActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(from instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_wenda;
    }

    private void initViews() {
        titleBar.setLeftIconRes(R.drawable.ic_back);
        titleBar.setTitleRes(R.string.mine_wenda_title);
        titleBar.setToolbarBackgroundColor(Color.WHITE);
        askListItem = ViewFinder.findView(this, R.id.ll_wenda_ask_list);
        answerListItem = ViewFinder.findView(this, R.id.ll_wenda_answer_list);
        mainView = ViewFinder.findView(this, R.id.main_view);
        setupEntryItem(askListItem, getString(R.string.mine_ask));
        setupEntryItem(answerListItem, getString(R.string.mine_answer));
        applyItem = ViewFinder.findView(this, R.id.rl_apply_item);
        askPayItem = ViewFinder.findView(this, R.id.rl_ask_pay_item);

        applyItem.setOnClickListener(this);
        applyTitle = ViewFinder.findView(this, R.id.tv_apply_title);
        applyStatusIcon = ViewFinder.findView(this, R.id.iv_apply_status);
        applyStatusText = ViewFinder.findView(this, R.id.iv_apply_status_text);
        askPayTitle = ViewFinder.findView(this, R.id.tv_ask_pay_title);
        costInput = ViewFinder.findView(this, R.id.et_cost_money);
        askCostButton = ViewFinder.findView(this, R.id.tv_expert_ask_cost);
        askCostButton.setOnClickListener(this);
        ruleItem = ViewFinder.findView(this, R.id.check_rule);
        ruleItem.setOnClickListener(this);

        // mainView becomes visible only on success. The first list element is bound, and an empty
        // list leaves the previous binding on screen.
        expertCallback = new BaseApiCallback<List<ExpertBean>>(this, R.string.common_loading) {
            @Override
            public void onSuccess(List<ExpertBean> data) {
                super.onSuccess(data);
                mainView.setVisibility(View.VISIBLE);
                if (data != null && data.size() > 0) {
                    expert = data.get(0);
                    bindExpert(data.get(0));
                }
            }

            @Override
            public void onFailure(ApiError error) {
                super.onFailure(error);
                // Binding an empty ExpertBean takes the final branch in bindExpert, so every
                // expert-only part is hidden and the apply row stays enabled. mainView's
                // visibility is not changed here.
                bindExpert(new ExpertBean());
            }
        };
        loadExpert();
    }

    /**
     * Can be called repeatedly. Each call reuses expertCallback and sends a token and user id read
     * fresh from the session.
     */
    public void loadExpert() {
        String accessToken = UserSession.getInstance().getToken(this);
        String userId = UserSession.getInstance().getUserId(this);
        WendaApi.request("zhuandetail", expertCallback, accessToken, userId);
    }

    private void bindExpert(ExpertBean item) {
        username = item.username == null ? "" : item.username;
        question = item.wenti == null ? "" : item.wenti;
        badge = item.touxian == null ? "" : item.touxian;
        introduction = item.jianjie == null ? "" : item.jianjie;
        money = item.money == null ? "" : item.money;
        unitPrice = item.danjia == null ? "" : item.danjia;

        // A null status counts as "0" and falls into the final branch.
        String ifzhuan = item.ifzhuan == null ? "0" : item.ifzhuan;
        CircularImageView avatar = ViewFinder.findView(this, R.id.civ_expert_detail_head);
        ImageLoader.getInstance().loadImage(avatar, ImageUrlBuilder.build(item.faceimg));
        ImageView vip = ViewFinder.findView(this, R.id.iv_vip);
        TextView userName = ViewFinder.findView(this, R.id.user_name);
        TextView answerCount = ViewFinder.findView(this, R.id.answer_count);
        TextView tvTouxian = ViewFinder.findView(this, R.id.tv_touxian);
        TextView tvDescription = ViewFinder.findView(this, R.id.tv_description);
        TextView askNeedCost = ViewFinder.findView(this, R.id.ask_need_cost);
        TextView totalMoney = ViewFinder.findView(this, R.id.total_money);
        // The cost text is coloured from index 7 to one character before the end, and the total
        // text from index 3 to one character before the end. These offsets depend on the fixed
        // wording around each value. For example, a formatted cost string of length 12 colours
        // characters 7 to 10.
        SpannableString askNeedTxt = new SpannableString(getString(R.string.mine_ask_cost, unitPrice));
        askNeedTxt.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_e84064)), 7, askNeedTxt.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString totalTxt = new SpannableString(getString(R.string.mine_total, money));
        totalTxt.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_e84064)), 3, totalTxt.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Statuses "1" and "2" differ only in the badge drawable. Both show the checked icon, lock
        // the apply row, and show the answer list, the pricing block and the profile texts.
        if ("1".equals(ifzhuan)) {
            applyStatusText.setVisibility(View.GONE);
            applyStatusIcon.setVisibility(View.VISIBLE);
            applyStatusIcon.setImageResource(R.drawable.ic_report_selected);
            vip.setVisibility(View.VISIBLE);
            vip.setImageResource(R.drawable.vip_zhuan);
            applyItem.setEnabled(false);
            answerCount.setVisibility(View.VISIBLE);
            tvTouxian.setVisibility(View.VISIBLE);
            tvDescription.setVisibility(View.VISIBLE);
            answerListItem.setVisibility(View.VISIBLE);
            askPayItem.setVisibility(View.VISIBLE);
            askNeedCost.setVisibility(View.VISIBLE);
            totalMoney.setVisibility(View.VISIBLE);
        } else if ("2".equals(ifzhuan)) {
            applyStatusText.setVisibility(View.GONE);
            applyStatusIcon.setVisibility(View.VISIBLE);
            applyStatusIcon.setImageResource(R.drawable.ic_report_selected);
            vip.setVisibility(View.VISIBLE);
            vip.setImageResource(R.drawable.vip_zhuan_2);
            applyItem.setEnabled(false);
            answerCount.setVisibility(View.VISIBLE);
            tvTouxian.setVisibility(View.VISIBLE);
            tvDescription.setVisibility(View.VISIBLE);
            answerListItem.setVisibility(View.VISIBLE);
            askPayItem.setVisibility(View.VISIBLE);
            askNeedCost.setVisibility(View.VISIBLE);
            totalMoney.setVisibility(View.VISIBLE);
        } else if ("3".equals(ifzhuan)) {
            // Status "3" shows a grey icon with a fixed status text, hides every expert-only part
            // and keeps the apply row disabled.
            applyStatusIcon.setVisibility(View.VISIBLE);
            applyStatusIcon.setImageResource(R.drawable.ic_report_selected_gray);
            applyStatusText.setVisibility(View.VISIBLE);
            applyStatusText.setText("审核中。。。");
            answerListItem.setVisibility(View.GONE);
            askPayItem.setVisibility(View.GONE);
            vip.setVisibility(View.GONE);
            applyItem.setEnabled(false);
            answerCount.setVisibility(View.GONE);
            tvTouxian.setVisibility(View.GONE);
            tvDescription.setVisibility(View.GONE);
            askNeedCost.setVisibility(View.GONE);
            totalMoney.setVisibility(View.GONE);
        } else {
            // Any other value, including the "0" default and the empty bean bound on failure,
            // hides every expert-only part and leaves the apply row clickable.
            applyStatusText.setVisibility(View.GONE);
            answerListItem.setVisibility(View.GONE);
            askPayItem.setVisibility(View.GONE);
            applyItem.setEnabled(true);
            applyStatusIcon.setVisibility(View.GONE);
            vip.setVisibility(View.GONE);
            answerCount.setVisibility(View.GONE);
            tvTouxian.setVisibility(View.GONE);
            tvDescription.setVisibility(View.GONE);
            askNeedCost.setVisibility(View.GONE);
            totalMoney.setVisibility(View.GONE);
        }
        // The texts are set in every case, even on hidden views, so they are already filled when a
        // later reload makes those views visible.
        userName.setText(username);
        // answerCount shows how many questions were answered, in the answer_qa_num wording.
        answerCount.setText(getString(R.string.answer_qa_num, question));
        tvTouxian.setText(badge);
        tvDescription.setText(introduction);
        askNeedCost.setText(askNeedTxt);
        totalMoney.setText(totalTxt);
    }

    /**
     * The two entry rows share one included layout. The title is set, the count and icon are
     * hidden, and clicks go to this activity's onClick, which tells the rows apart by id.
     */
    private void setupEntryItem(LinearLayout item, String content) {
        ImageView entryIcon = ViewFinder.findView(item, R.id.iv_ic_message);
        TextView entryMsgNum = ViewFinder.findView(item, R.id.tv_message_num);
        TextView entryText = ViewFinder.findView(item, R.id.tv_message_title);
        entryText.setText(content);
        entryMsgNum.setVisibility(View.GONE);
        entryIcon.setVisibility(View.GONE);
        item.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_apply_item:
                // Request code 1 must match the check in onActivityResult.
                ApplyForWendaActivity.launchForResult(this, 1);
                break;
            case R.id.tv_expert_ask_cost: //设置问答出价
            {
                // An empty price, or one made only of spaces, is rejected with a hint. The trimmed
                // value is the one that is sent.
                if (TextUtils.isEmpty(costInput.getText().toString().trim())) {
                    ToastUtils.show(this, R.string.ask_cost_hint);
                    break;
                }
                offerCallback = new BaseApiCallback<Void>(this, R.string.common_loading) {
                    @Override
                    public void onSuccess(Void data) {
                        super.onSuccess(data);
                        ToastUtils.show(MineWendaActivity.this, R.string.warm_offer_ok);
                        // Clears the input and reloads the profile, so the cost and total texts
                        // are bound again from the server's response.
                        costInput.getText().clear();
                        loadExpert();
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        super.onFailure(error);
                    }
                };
                String userId = UserSession.getInstance().getUserId(this);
                WendaApi.request("offer", offerCallback, userId, costInput.getText().toString().trim());
            }
            break;
            case R.id.ll_wenda_ask_list:
                QaAskListActivity.start(this);
                break;
            case R.id.ll_wenda_answer_list:
                QaAnswerListActivity.start(this);
                break;
            case R.id.check_rule: //查看问答规则
                WendaRulesActivity.start(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 returning RESULT_OK triggers a reload, so a cancelled form leaves
        // the screen as it was.
        if (requestCode == 1) {
            if (Activity.RESULT_OK == resultCode) {
                loadExpert();
            }
        }
    }
}
