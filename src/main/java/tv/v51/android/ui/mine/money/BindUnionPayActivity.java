/*
 * Collects the account holder name, bank, branch and card number for a bank-card binding,
 * prefilled from the launching intent, and submits them as a SearchApi.BindBankParams request.
 * start() writes the prefill under the same public keys that the success callback uses for its
 * RESULT_OK data, so a result's extras match what start() accepts. The bind button runs four
 * checks in a fixed order. Each check stores its trimmed field value, and those stored fields are
 * what the request sends and what the result returns. A prefilled holder name locks that field
 * against editing.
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

public class BindUnionPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These keys serve both as launch input and as result output.
     */
    public static final String EXTRA_ACCOUNT_NAME = "account_name";
    public static final String EXTRA_ACCOUNT_BANK = "account_bank";
    public static final String EXTRA_ACCOUNT_BRANCH_BANK = "account_branch_bank";
    public static final String EXTRA_BANK_NUMBER = "bank_number";

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private EditText accountNameView;
    private EditText bankView;
    private EditText branchBankView;
    private EditText bankNumberView;

    private String accountName;
    private String bank;
    private String branchBank;
    private String bankNumber;
    private BaseApiCallback<Void> bindRequest;


    /**
     * 启动绑定银联
     * @param activity 调用者
     * @param requestCode 请求码
     * @param bankNumber 银行卡号
     * @param bank 银行
     * @param userRealName 真实姓名
     * @param branchBank 分行
     */
    public static void start(Activity activity, int requestCode, String bankNumber,
                             String bank, String userRealName, String branchBank) {
        // The parameter order (bankNumber, bank, userRealName, branchBank) differs from the order
        // the form is checked in. Each value goes under its own key, so callers must match
        // arguments by name, not by position.
        Intent intent = new Intent(activity, BindUnionPayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_ACCOUNT_NAME, userRealName);
        intent.putExtra(EXTRA_ACCOUNT_BANK, bank);
        intent.putExtra(EXTRA_ACCOUNT_BRANCH_BANK, branchBank);
        intent.putExtra(EXTRA_BANK_NUMBER, bankNumber);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter.showBackTitleRes(R.string.mine_money_bind_account);

        accountNameView = ViewFinder.findView(this, R.id.et_money_bind_unionpay_account_name);
        bankView = ViewFinder.findView(this, R.id.et_money_bind_alipay_account_bank);
        branchBankView = ViewFinder.findView(this, R.id.et_money_bind_alipay_account_branch_bank);
        bankNumberView = ViewFinder.findView(this,
                R.id.et_mine_money_bind_unionpay_bank_card_number);

        String debitCardNumber = getIntent().getStringExtra(EXTRA_BANK_NUMBER);
        String accountBank = getIntent().getStringExtra(EXTRA_ACCOUNT_BANK);
        String userRealName = getIntent().getStringExtra(EXTRA_ACCOUNT_NAME);
        String unionPayBranchBank = getIntent().getStringExtra(EXTRA_ACCOUNT_BRANCH_BANK);

        // A supplied holder name is shown and the field is disabled, so the user can edit only the
        // bank, branch and card number. With no name the field stays editable.
        if (!TextUtils.isEmpty(userRealName)) {
            accountNameView.setText(userRealName);
            accountNameView.append("");
            accountNameView.setEnabled(false);
        }

        if (!TextUtils.isEmpty(accountBank)) {
            bankView.setText(accountBank);
            bankView.append("");
        }
        if (!TextUtils.isEmpty(unionPayBranchBank)) {
            branchBankView.setText(unionPayBranchBank);
            branchBankView.append("");
        }

        if (!TextUtils.isEmpty(debitCardNumber)) {
            bankNumberView.setText(debitCardNumber);
            bankNumberView.append("");
        }

        ViewFinder.findView(this, R.id.btn_money_bind_unionpay).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_unionpay;
    }

    @Override
    public void onClick(View v) {
        // The checks run name, bank, branch, then card number, and stop at the first empty one,
        // which gets focus and its own hint toast. Later fields are not read or stored on that
        // click.
        if(v.getId() == R.id.btn_money_bind_unionpay
                && checkAccountName() && checkBank() && checkBranchBank()
                && checkBankNumber()) {

            // A new callback is built on each valid click and kept in bindRequest. On success it
            // sets RESULT_OK with all four values and closes the screen.
            bindRequest = new BaseApiCallback<Void>(this, "") {
                @Override
                public void onSuccess(Void data) {
                    super.onSuccess(data);

                    Intent intent = new Intent();
                    // These values come from the fields set by the check methods, so they are the
                    // same trimmed strings that were sent.
                    intent.putExtra(EXTRA_ACCOUNT_NAME, accountName);
                    intent.putExtra(EXTRA_ACCOUNT_BANK, bank);
                    intent.putExtra(EXTRA_ACCOUNT_BRANCH_BANK, branchBank);
                    intent.putExtra(EXTRA_BANK_NUMBER, bankNumber);
                    BindUnionPayActivity.this.setResult(RESULT_OK, intent);
                    BindUnionPayActivity.this.finish();
                }
            };

            // The branch goes to bankaddressname, the bank to bankname, the card number to
            // bankcard and the holder name to userbankname.
            SearchApi.BindBankParams params = new SearchApi.BindBankParams();
            params.token = UserSession.getInstance().getToken(this);
            params.bankaddressname = branchBank;
            params.bankname = bank;
            params.bankcard = bankNumber;
            params.userbankname = accountName;

            SearchApi.request("bankcard", bindRequest, params);
        }
    }

    private boolean checkAccountName() {
        // Whitespace-only input trims to an empty string and is rejected like an empty field.
        accountName = accountNameView.getText().toString().trim();
        if (TextUtils.isEmpty(accountName)) {
            accountNameView.requestFocus();
            ToastUtils.show(this, R.string.mine_money_bind_unionpay_account_name_hint);
            return false;
        }
        return true;
    }

    private boolean checkBank() {
        bank = bankView.getText().toString().trim();
        if (TextUtils.isEmpty(bank)) {
            bankView.requestFocus();
            ToastUtils.show(this, R.string.mine_money_bind_unionpay_account_bank_hint);
            return false;
        }
        return true;
    }

    private boolean checkBranchBank() {
        branchBank = branchBankView.getText().toString().trim();
        if (TextUtils.isEmpty(branchBank)) {
            branchBankView.requestFocus();
            ToastUtils.show(this, R.string.mine_money_bind_unionpay_account_branch_bank_hint);
            return false;
        }
        return true;
    }

    private boolean checkBankNumber() {
        bankNumber = bankNumberView.getText().toString().trim();
        if (TextUtils.isEmpty(bankNumber)) {
            bankNumberView.requestFocus();
            ToastUtils.show(this, R.string.mine_money_bind_unionpay_bank_card_number_hint);
            return false;
        }
        return true;
    }
}
