/*
 * Lets the user bind or unbind a phone number, with the mode fixed by the boolean extra read in
 * onCreate. In bind mode the confirm button checks the phone and code fields, sends a "binding"
 * request, and on success opens SetPasswordActivity. Whatever that screen returns with RESULT_OK
 * is passed straight back to this screen's caller. In unbind mode the same checks lead to an
 * "unbundling" request, and the screen closes on success. The phone and verifyCode fields are
 * filled only as a side effect of the check methods, so every request must be sent after those
 * checks have run.
 */
package tv.v51.android.ui.mine.integral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torrorio.android.R;

import tv.v51.android.api.SearchApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.login.BaseVerifyCodeActivity;

import unnamed.UserSession;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key for the bind/unbind flag; when the extra is absent it reads as false, which means unbind
     * mode.
     */
    private static final String EXTRA_IS_BIND = "is_bind";

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private EditText phoneEdit;
    private EditText verifyCodeEdit;

    private boolean isBind;

    private String phone;
    private String verifyCode;

    /**
     * Opens this screen for a result: the caller gets requestCode back in its onActivityResult,
     * and isBind picks the mode.
     */
    public static void start(final Activity activity, final int requestCode,
            final boolean isBind) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_IS_BIND, isBind);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view setup because the title, the button text and the click behavior all
        // branch on it.
        isBind = getIntent().getBooleanExtra(EXTRA_IS_BIND, false);
        presenter.showBackTitleRes(isBind ? R.string.mine_bind_phone : R.string.mine_unbind_phone);

        phoneEdit = ViewFinder.findView(this, R.id.et_mine_phone);
        verifyCodeEdit = ViewFinder.findView(this, R.id.et_mine_verify_code);
        Button confirm = ViewFinder.findView(this, R.id.btn_mine_bind);
        confirm.setText(isBind ? R.string.mine_bind : R.string.mine_unbind);
        confirm.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @InjectView
    private BaseVerifyCodeActivity loginCallback = new BaseVerifyCodeActivity() {
        @Override
        protected void onVerifyCodeRequested() {
            if (checkPhone()) {
                String session = UserSession.getInstance().getToken(BindPhoneActivity.this);
                SearchApi.request("mcode", sendCodeCallback, session, phone);
            }
        }
    };

    @Override
    public void onClick(final View v) {
        // The && short-circuits, so the code field is checked only after the phone passes and the
        // user sees one hint at a time.
        if (checkPhone() && checkVerifyCode()) {
            if (isBind) {
                // Success here does not finish the screen; it waits for SetPasswordActivity's
                // result in onActivityResult.
                bindRequest = new BaseApiCallback<Void>(this, "") {
                    @Override
                    public void onSuccess(final Void result) {
                        super.onSuccess(result);
                        // 跳转设置密码
                        Intent intent = new Intent(BindPhoneActivity.this,
                                SetPasswordActivity.class);
                        // SetPasswordActivity returns its own launching intent as result data, so
                        // this extra travels back through onActivityResult to this screen's
                        // caller.
                        intent.putExtra("phone", phone);
                        startActivityForResult(intent, 11);
                    }
                };
                String session = UserSession.getInstance().getToken(this);
                // No password yet: SetPasswordActivity sets it next (a null query is left out).
                SearchApi.request("binding", bindRequest, session, phone, verifyCode, null);
            } else {
                // Unbinding closes the screen on success without setting a result.
                bindRequest = new BaseApiCallback<Void>(this, "") {
                    @Override
                    public void onSuccess(final Void result) {
                        super.onSuccess(result);
                        BindPhoneActivity.this.finish();
                    }
                };
                String session = UserSession.getInstance().getToken(this);
                SearchApi.request("unbundling", bindRequest, session, phone, verifyCode);
            }
        }
    }

    /**
     * Holds the callback from the latest confirm click; each click replaces it.
     */
    private BaseApiCallback<Void> bindRequest;

    /**
     * Copies the field text into phone even when it is empty, then rejects only empty input by
     * focusing the field and showing a hint; any non-empty text passes.
     */
    protected boolean checkPhone() {
        phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            phoneEdit.requestFocus();
            ToastUtils.show(this, R.string.register_input_phone_hint);
            return false;
        }

        return true;
    }

    /**
     * Same pattern for the code field: the text is stored in verifyCode before the empty check.
     */
    protected boolean checkVerifyCode() {
        verifyCode = verifyCodeEdit.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            verifyCodeEdit.requestFocus();
            ToastUtils.show(this, R.string.register_input_verify_code_hint);
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only bind mode forwards a successful result; requestCode is not checked, so any
        // RESULT_OK child result closes this screen and passes on its data.
        if (isBind && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
