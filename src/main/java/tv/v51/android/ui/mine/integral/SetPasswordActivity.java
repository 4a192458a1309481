/*
 * Collects a new password twice and sends both entries with the session token as "bindingpwd". The
 * three checks run in order, and each one stops the chain by focusing a field and showing a hint,
 * so the request goes out only for two non-empty, equal entries. On success the activity returns
 * its own launching intent as RESULT_OK data. That intent carries back whatever extras the caller
 * put on it, such as the phone from BindPhoneActivity.
 */
package tv.v51.android.ui.mine.integral;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torrorio.android.R;

import tv.v51.android.api.SearchApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.UserSession;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

/**
 * 设置密码
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private EditText passwordEdit;
    private EditText confirmPasswordEdit;

    private String password;
    private String confirmPassword;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the bind-phone title string.
        presenter.showBackTitleRes(R.string.mine_bind_phone);
        passwordEdit = ViewFinder.findView(this, R.id.et_register_password);
        confirmPasswordEdit = ViewFinder.findView(this, R.id.et_register_password_again);
        View confirm = ViewFinder.findView(this, R.id.btn_confirm);
        confirm.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btn_confirm) {
            // The && short-circuits, so the match check runs only after the earlier checks have
            // read both fields into password and confirmPassword; it compares those fields, not
            // the views.
            if (checkPassword() && checkConfirmPassword() && checkPasswordsMatch()) {
                // The callback is built once, and later clicks such as a retry after a failed
                // request reuse it.
                if (setPasswordRequest == null) {
                    setPasswordRequest = new BaseApiCallback<Void>(this, "") {
                        @Override
                        public void onSuccess(final Void result) {
                            super.onSuccess(result);
                            // Returning getIntent() hands the caller back its own extras, so no
                            // new result intent is built.
                            setResult(RESULT_OK, getIntent());
                            finish();
                        }
                    };
                }
                String session = UserSession.getInstance().getToken(this);
                SearchApi.request("bindingpwd", setPasswordRequest, session, password,
                        confirmPassword);
            }
        }
    }

    private BaseApiCallback<Void> setPasswordRequest;

    private boolean checkPassword() {
        password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            passwordEdit.requestFocus();
            ToastUtils.show(this, R.string.register_input_password_hint);
            return false;
        }

        return true;
    }

    private boolean checkConfirmPassword() {
        confirmPassword = confirmPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordEdit.requestFocus();
            ToastUtils.show(this, R.string.register_input_password_again_hint);
            return false;
        }

        return true;
    }

    private boolean checkPasswordsMatch() {
        // The comparison is exact and case-sensitive, so "abc" and "Abc" differ; on a mismatch
        // both fields are cleared so the user types both again.
        if (!password.equals(confirmPassword)) {
            passwordEdit.setText("");
            confirmPasswordEdit.setText("");
            passwordEdit.requestFocus();
            ToastUtils.show(this, R.string.retrieve_password_twice_not_same);
            return false;
        }

        return true;
    }
}
