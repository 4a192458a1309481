/*
 * Collects a real name and an account, optionally prefilled from the launching intent, and checks
 * both when the bind button is pressed before sending them through SearchApi. start() is the entry
 * point: it passes the prefill under private keys and launches for a result. A successful request
 * returns RESULT_OK with the trimmed values under EXTRA_ACCOUNT and EXTRA_REAL_NAME, then
 * finishes. The check methods store trimmed input in fields that the request and the success
 * callback later read, so both checks must pass before the request is built.
 */
package tv.v51.android.ui.mine.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.SearchApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class BindAlipayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result keys the caller reads after RESULT_OK; they are not the keys start() writes, so
     * onCreate never reads them.
     */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_REAL_NAME = "real_name";

    private static final String EXTRA_ALIPAY_NAME = "alipay_name";
    private static final String EXTRA_ALIPAY_NUMBER = "alipay_number";

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();
    private EditText realNameView;

    private EditText accountView;
    private String realName;
    private String account;
    private BaseApiCallback<Void> bindRequest;

    /**
     * 启动绑定支付宝
     * @param activity 调用者
     * @param requestCode 请求码
     * @param userRealName 真实姓名
     * @param alipayNumber 支付宝帐号
     */
    public static void start(Activity activity, int requestCode, String userRealName,
                             String alipayNumber) {
        Intent intent = new Intent(activity, BindAlipayActivity.class);
        // CLEAR_TOP closes any activities above an existing instance of this screen in the task
        // rather than stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_ALIPAY_NAME, userRealName);
        intent.putExtra(EXTRA_ALIPAY_NUMBER, alipayNumber);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter.showBackTitleRes(R.string.mine_money_bind_account);

        realNameView = ViewFinder.findView(this, R.id.et_money_bind_alipay_real_name);
        accountView = ViewFinder.findView(this, R.id.et_money_bind_alipay_account);

        // Prefill happens only for a non-empty extra; a null or empty value leaves the field as
        // the layout defines it.
        String userRealName = getIntent().getStringExtra(EXTRA_ALIPAY_NAME);
        if (!TextUtils.isEmpty(userRealName)) {
            realNameView.setText(userRealName);
            realNameView.append("");
        }
        String alipayNumber = getIntent().getStringExtra(EXTRA_ALIPAY_NUMBER);
        if (!TextUtils.isEmpty(alipayNumber)) {
            accountView.setText(alipayNumber);
            accountView.append("");
        }
        ViewFinder.findView(this, R.id.btn_money_bind_alipay).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_alipay;
    }

    @Override
    public void onClick(View v) {
        // The && chain stops at the first failure, so an empty real name skips the account check:
        // only one toast appears and focus goes to the first empty field.
        if(v.getId() == R.id.btn_money_bind_alipay
                && checkRealName() && checkAccount()) {
            bindRequest = new BaseApiCallback<Void>(this, "") {
                @Override
                public void onSuccess(Void data) {
                    super.onSuccess(data);

                    Intent intent = new Intent();
                    // account and realName are the fields written by the last passing
                    // checkRealName and checkAccount, so the trimmed values go back, not the raw
                    // text.
                    intent.putExtra(EXTRA_ACCOUNT, account);
                    intent.putExtra(EXTRA_REAL_NAME, realName);
                    BindAlipayActivity.this.setResult(RESULT_OK, intent);
                    BindAlipayActivity.this.finish();
                }
            };

            String token = UserSession.getInstance().getToken(this);
            // After the token, the account comes before the real name in the argument list.
            SearchApi.request(
                    "zhifubao", bindRequest, token, account, realName);
        }
    }

    private boolean checkRealName() {
        // Trimming first means whitespace-only input such as "  " becomes empty and is rejected.
        realName = realNameView.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            realNameView.requestFocus();
            ToastUtils.show(this, R.string.mine_money_bind_alipay_real_name_hint);
            return false;
        }
        return true;
    }

    private boolean checkAccount() {
        account = accountView.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            accountView.requestFocus();
            ToastUtils.show(this, R.string.mine_money_bind_alipay_account_hint);
            return false;
        }
        return true;
    }
}
