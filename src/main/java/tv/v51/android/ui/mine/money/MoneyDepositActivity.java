/*
 * Confirms a top-up of the amount passed in by start and pays it. On submit it creates an order on
 * the server with the chosen method, then hands the returned order code to PayPresenter. A
 * successful payment sets RESULT_OK and closes the screen so the caller, which started it for a
 * result, can react. It also holds removeLastCharIfInvalid, the input filter shared by the amount
 * fields of the other money screens.
 */
package tv.v51.android.ui.mine.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.OrderApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.DepositBean;
import tv.v51.android.presenter.PayPresenter;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.IntUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * 充值确认页面
 */
public class MoneyDepositActivity extends BaseActivity implements View.OnClickListener {

    public static final String moneyExtra = "money";

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private RadioGroup payWayGroup;
    private float depositMoney;
    private BaseApiCallback<DepositBean> depositCallback;
    private PayPresenter payPresenter;

    /**
     * Always started for a result; the caller chooses the request code and gets RESULT_OK only
     * after a successful payment.
     */
    public static void start(Activity activity, float money, int requestCode) {
        Intent intent = new Intent(activity, MoneyDepositActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(moneyExtra, money);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.setTitleRes(R.string.mine_money_deposit);

        payWayGroup = ViewFinder.findView(this, R.id.rg_money_deposit_pay_way);
        TextView depositCount = ViewFinder.findView(this, R.id.tv_money_deposit_count);

        // Amount to pay, 0 when the extra is missing; it is sent through String.valueOf, so 5f
        // goes out as "5.0".
        depositMoney = getIntent().getFloatExtra(moneyExtra, 0);
        depositCount.setText(IntUtils.formatMoney(this, depositMoney));

        ViewFinder.findView(this, R.id.btn_money_deposit_submit).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_money_deposit;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_money_deposit_submit:
                final String payType;
                // The Alipay radio gives code "1"; any other state, including nothing checked,
                // gives "3".
                if (payWayGroup.getCheckedRadioButtonId() == R.id.rb_money_deposit_alipay_way) {
                    payType = "1";
                } else {
                    payType = "3";
                }
                depositCallback = new BaseApiCallback<DepositBean>(this, "") {
                    @Override
                    public void onSuccess(DepositBean data) {
                        super.onSuccess(data);
                        // The same payType is used for creating the order and for paying it, which
                        // is why it is final and captured here.
                        startPay(payType, data.ordercode);
                    }
                };
                String token = UserSession.getInstance().getToken(this);
                OrderApi.request("chongzhi", depositCallback, token, payType,
                        String.valueOf(depositMoney));
                break;
        }
    }

    private void startPay(String payType, String orderNumber) {
        payPresenter = new PayPresenter(this, String.valueOf(payType),
                orderNumber, String.valueOf(depositMoney));
        payPresenter.setCallback(new PayPresenter.PayCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.show(MoneyDepositActivity.this,
                        getString(R.string.mine_money_deposit_success));
                // RESULT_OK lets the caller close itself as well; cancel and failure leave this
                // screen open.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancel2() {

            }

            @Override
            public void onFailure(){

            }
        });
        payPresenter.pay();
    }

    /**
     * When isValidMoney rejects the text, empties the field, appends the text minus its last
     * character so the cursor ends up at the end, and returns true. Each edit fires the field's
     * TextWatcher again, so callers check the shortened text on that later call. Example: if
     * "1.234" is rejected, the field becomes "1.23".
     */
    public static boolean removeLastCharIfInvalid(EditText input, CharSequence money) {
        if (!IntUtils.isValidMoney(money.toString())) {
            input.setText(""); // 清空全部的输入
            input.append(money.subSequence(0, money.length() - 1)); // 去掉最后一个字符后重新填入
            return true;
        }
        return false;
    }
}
