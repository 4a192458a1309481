/*
 * Links a phone number and password to an account created through a third-party login.
 * PhoneLoginActivity starts this screen with the token, userId and accountType extras. The user's
 * phone number, code and password pass the inherited checks and are then sent with the token as a
 * "binding" request. On success the session is built from the saved extras, not from the reply.
 * Every activity is then closed and the main screen starts in a new task.
 */
package tv.v51.android.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torrorio.android.R;

import tv.v51.android.api.CommonApi;
import tv.v51.android.api.SearchApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.main.MainActivity;

import unnamed.UserSession;
import unnamed.ViewFinder;

public class PhoneBindingActivity extends BaseCheckInputActivity implements View.OnClickListener
{
    @InjectView
    private ToolbarPage titlePresenter = new ToolbarPage();
    /**
     * Called when the user asks for a code. checkPhone runs first, so an empty number shows a hint
     * and sends no "regmessage" request.
     */
    @InjectView
    private BaseVerifyCodeActivity verifyCodeTask = new BaseVerifyCodeActivity()
    {
        @Override
        protected void onVerifyCodeRequested()
        {
            if (PhoneBindingActivity.this.checkPhone())
                CommonApi.request("regmessage", sendCodeCallback, PhoneBindingActivity.this.phone);
        }
    };
    private BaseApiCallback<Void> bindCallback;
    private String token;
    private String userId;
    private int accountType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        titlePresenter.showBackTitleRes(R.string.register);

        token = getIntent().getStringExtra("token");
        userId = getIntent().getStringExtra("userId");
        // This is 0 when the caller sent no accountType extra.
        accountType = getIntent().getIntExtra("accountType", 0);

        // 初始化各输入框
        phoneInput = ViewFinder.find(this, R.id.et_register_phone);
        verifyCodeInput = ViewFinder.find(this, R.id.et_register_verify_code);
        passwordInput = ViewFinder.find(this, R.id.et_register_password);
        passwordAgainInput = ViewFinder.find(this, R.id.et_register_password_again);

        // 注册 按钮。
        ViewFinder.find(this, R.id.btn_register).setOnClickListener(this);

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_phone_binding;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_register:
                // Because of &&, evaluation stops at the first failing check, so only one field is
                // focused and only one toast is shown.
                boolean isValid = checkPhone();
                isValid = isValid && checkVerifyCode();
                isValid = isValid && checkPassword();
                isValid = isValid && checkPasswordAgain();
                isValid = isValid && checkPasswordsMatch();
                if (isValid)
                {
                    // The callback is built once and reused on later taps. It reads token, userId
                    // and accountType when the success arrives.
                    if (bindCallback == null)
                    {
                        bindCallback = new BaseApiCallback<Void>(this, "")
                        {
                            @Override
                            public void onSuccess(Void result)
                            {
                                super.onSuccess(result);
                                UserBean user = new UserBean();
                                user.token = token;
                                user.id = userId;
                                UserSession.getInstance().login(PhoneBindingActivity.this, user, accountType);

                                // Closing every activity before starting the main screen in a new
                                // task leaves no login screens behind it.
                                BaseActivity.finishAll();
                                Intent intent = new Intent(PhoneBindingActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PhoneBindingActivity.this.startActivity(intent);
                            }
                        };
                    }
                    SearchApi.request("binding", bindCallback, token, phone, verifyCode, password);
                }
                break;
        }
    }
}
