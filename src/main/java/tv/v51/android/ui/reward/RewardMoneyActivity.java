/*
 * Screen where the user chooses or types a reward amount and submits it. Preset buttons write
 * their value into the input field and highlight themselves. The confirm button requires a
 * logged-in user, reads whatever is in the input, formats it to two decimals and sends the request
 * with the user id, type, yid, amount and pid from the launching intent. On success it sets
 * RESULT_OK and finishes, so the result reaches whoever called start with its request code.
 */
package tv.v51.android.ui.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.Locale;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class RewardMoneyActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_TYPE = "type";
    private static final String KEY_PID = "pid";
    private static final String KEY_YID = "yid";

    /**
     * Marked for injection; the toolbar's icon and title are set in initViews.
     */
    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private TextView amount01View;
    private TextView amount05View;
    private TextView amount1View;
    private TextView amount5View;
    private TextView amount10View;
    private TextView amount50View;
    private EditText amountInput;

    /**
     * Built once in initViews. On success it returns RESULT_OK and closes the screen.
     */
    private BaseApiCallback<Void> requestCallback;

    // amount
    private String selectedAmount = "0";

    private String pid = "";
    private String yid = "";

    private String type = "";

    public static void start(Activity activity, int requestCode, String pid, String yid, String type) {
        Intent intent = new Intent(activity, RewardMoneyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_PID, pid);
        intent.putExtra(KEY_YID, yid);
        intent.putExtra(KEY_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The result goes back to the fragment. NEW_TASK is added only when the fragment's context is
     * not an Activity.
     */
    public static void start(Fragment fragment, int requestCode, String pid, String yid, String type) {
        Intent intent = new Intent(fragment.getContext(), RewardMoneyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(fragment.getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(KEY_PID, pid);
        intent.putExtra(KEY_YID, yid);
        intent.putExtra(KEY_TYPE, type);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reward_money;
    }

    private void initViews() {
        // Missing extras read as null, replacing the empty-string defaults.
        pid = getIntent().getStringExtra(KEY_PID);
        yid = getIntent().getStringExtra(KEY_YID);
        type = getIntent().getStringExtra(KEY_TYPE);
        presenter.setLeftIconRes(R.drawable.ic_reward_money_close);
        presenter.setTitleRes(R.string.reward_money_page);

        amount01View = ViewFinder.findView(this, R.id.tv_reward_money_01);
        amount05View = ViewFinder.findView(this, R.id.tv_reward_money_05);
        amount1View = ViewFinder.findView(this, R.id.tv_reward_money_1);
        amount5View = ViewFinder.findView(this, R.id.tv_reward_money_5);
        amount10View = ViewFinder.findView(this, R.id.tv_reward_money_10);
        amount50View = ViewFinder.findView(this, R.id.tv_reward_money_50);
        amountInput = ViewFinder.findView(this, R.id.et_reward_money);

        amount01View.setOnClickListener(this);
        amount05View.setOnClickListener(this);
        amount1View.setOnClickListener(this);
        amount5View.setOnClickListener(this);
        amount10View.setOnClickListener(this);
        amount50View.setOnClickListener(this);

        ViewFinder.findView(this, R.id.tv_reward_money_sure).setOnClickListener(this);

        // BaseApiCallback receives this activity and a loading message; super.onSuccess runs
        // before the result is set.
        requestCallback = new BaseApiCallback<Void>(this, R.string.common_loading) {
            @Override
            public void onSuccess(Void data) {
                super.onSuccess(data);
                setResult(RESULT_OK);
                finish();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reward_money_01:
                selectedAmount = "0.1";
                // The first view passed is highlighted and the other five are reset, so each
                // branch lists the tapped view first.
                updateAmountSelection(amount01View, amount05View, amount1View, amount5View, amount10View, amount50View);
                break;

            case R.id.tv_reward_money_05:
                selectedAmount = "0.5";
                updateAmountSelection(amount05View, amount01View, amount1View, amount5View, amount10View, amount50View);
                break;

            case R.id.tv_reward_money_1:
                selectedAmount = "1";
                updateAmountSelection(amount1View, amount01View, amount05View, amount5View, amount10View, amount50View);
                break;

            case R.id.tv_reward_money_5:
                selectedAmount = "5";
                updateAmountSelection(amount5View, amount05View, amount1View, amount01View, amount10View, amount50View);
                break;

            case R.id.tv_reward_money_10:
                selectedAmount = "10";
                updateAmountSelection(amount10View, amount05View, amount1View, amount5View, amount01View, amount50View);
                break;

            case R.id.tv_reward_money_50:
                selectedAmount = "50";
                updateAmountSelection(amount50View, amount05View, amount1View, amount5View, amount10View, amount01View);
                break;

            case R.id.tv_reward_money_sure:
                // An empty user id means no one is logged in: the login flow starts and nothing is
                // sent.
                final String userid = UserSession.getInstance().getUserId(this);
                if (TextUtils.isEmpty(userid)) {
                    UserSession.requireLogin(this);
                    return;
                }

                // The input field decides the amount, not the last preset, because presets only
                // copy their value into it. A value typed after tapping a preset therefore wins.
                String money = amountInput.getText().toString().trim();
                if ("".equals(money)) {
                    ToastUtils.show(this, R.string.reward_money_sel_money);
                    return;
                }

                try {
                    float moneyVal = Float.parseFloat(money);
                    // Locale.ENGLISH keeps a dot as the decimal separator whatever the device
                    // locale; for example, 2.5 becomes "2.50".
                    selectedAmount = String.format(Locale.ENGLISH, "%.2f", moneyVal);
                    IndexApi.request("dashang", requestCallback, userid, type, yid, selectedAmount, pid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Writes selectedAmount into the input, then styles one view as selected and the five others
     * as unselected.
     */
    private void updateAmountSelection(TextView outSelected, TextView inSelected1, TextView inSelected2, TextView inSelected3, TextView inSelected4, TextView inSelected5) {
        amountInput.setText(selectedAmount);
        outSelected.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        outSelected.setBackgroundResource(R.drawable.bg_btn_red);

        inSelected1.setTextColor(ContextCompat.getColor(this, R.color.red_e84064));
        inSelected1.setBackgroundResource(R.drawable.bg_btn_red_line);
        inSelected2.setTextColor(ContextCompat.getColor(this, R.color.red_e84064));
        inSelected2.setBackgroundResource(R.drawable.bg_btn_red_line);
        inSelected3.setTextColor(ContextCompat.getColor(this, R.color.red_e84064));
        inSelected3.setBackgroundResource(R.drawable.bg_btn_red_line);
        inSelected4.setTextColor(ContextCompat.getColor(this, R.color.red_e84064));
        inSelected4.setBackgroundResource(R.drawable.bg_btn_red_line);
        inSelected5.setTextColor(ContextCompat.getColor(this, R.color.red_e84064));
        inSelected5.setBackgroundResource(R.drawable.bg_btn_red_line);
    }

}
