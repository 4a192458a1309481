/*
 * Creates a phone account. A nickname check runs first, then the inherited phone, code and
 * password checks, and the data is sent as a "regisiter" request through CommonApi. On success,
 * LoginActivity.saveUserAndOpenMain stores the returned user as account type 4, closes every
 * activity and opens the main screen. The screen also links to phone login and to WeChat sign-in.
 * This class registers no event subscriber for the WeChat result.
 */
package tv.v51.android.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torrorio.android.R;
import com.torrorio.android.wxapi.WxApiHelper;

import tv.v51.android.api.CommonApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.UrlOpener;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

public class RegisterActivity extends BaseCheckInputActivity implements View.OnClickListener
{
	@InjectView
	private ToolbarPage titlePresenter = new ToolbarPage();
	/**
	 * Called when the user asks for a code. checkPhone runs first, so an empty number shows a hint
	 * and no "regmessage" request is sent.
	 */
	@InjectView
	private BaseVerifyCodeActivity verifyCodeTask = new BaseVerifyCodeActivity() {
		@Override
		protected void onVerifyCodeRequested()
		{
			if (RegisterActivity.this.checkPhone())
			{
				CommonApi.request("regmessage", sendCodeCallback, RegisterActivity.this.phone);
			}
		}
	};

	private EditText nicknameInput;
	private BaseApiCallback<UserBean> registerCallback;
    private String nickname;
    private Button goLoginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		titlePresenter.showBackTitleRes(R.string.register);

		// 初始化各输入框
		nicknameInput = ViewFinder.find(this, R.id.et_register_nickname);
		phoneInput = ViewFinder.find(this, R.id.et_register_phone);
		verifyCodeInput = ViewFinder.find(this, R.id.et_register_verify_code);
		passwordInput = ViewFinder.find(this, R.id.et_register_password);
		passwordAgainInput = ViewFinder.find(this, R.id.et_register_password_again);

		// 微信注册 按钮。
		ViewFinder.find(this, R.id.iv_login_wechat).setOnClickListener(this);

		// 注册 按钮。
		ViewFinder.find(this, R.id.btn_register).setOnClickListener(this);
		goLoginButton = ViewFinder.find(this, R.id.btn_right_go);
        goLoginButton.setText(R.string.register_go_login);
		goLoginButton.setOnClickListener(this);
        goLoginButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_register;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_register:
				// The nickname is checked first, so an empty nickname is reported before any other
				// field.
				boolean isValid = checkNickname();
				isValid = isValid && checkPhone();
				isValid = isValid && checkVerifyCode();
				isValid = isValid && checkPassword();
				isValid = isValid && checkPasswordAgain();
				isValid = isValid && checkPasswordsMatch();
				if (isValid)
				{
					// The callback is built once and reused on later taps. The fields filled by
					// the checks are passed fresh with each request.
					if (registerCallback == null)
					{
						registerCallback = new BaseApiCallback<UserBean>(this, "")
						{
							@Override
							public void onSuccess(UserBean result)
							{
								super.onSuccess(result);
								LoginActivity.saveUserAndOpenMain(RegisterActivity.this, result);
							}
						};
					}
					// Arguments are sent in this order: nickname, phone, password, code, device
					// id.
					CommonApi.request("regisiter", registerCallback, nickname, phone, password, verifyCode, UrlOpener.getDeviceId(this));
				}
				break;
			case R.id.btn_right_go:
				startActivityClearTop(PhoneLoginActivity.class);
				break;
			case R.id.iv_login_wechat:
                if (WxApiHelper.getInstance(this).isAppInstalled())
                    WxApiHelper.getInstance(this).login();
                else
                    ToastUtils.show(this, getString(R.string.login_uninstalled_third_app, getString(R.string.login_wx)));
				break;
		}
	}

	/**
	 * Fills the nickname field that the register request reads. It follows the same
	 * focus-and-toast pattern as the inherited checks.
	 */
	private boolean checkNickname()
	{
		boolean isValid;

		nickname = nicknameInput.getText().toString();
		if (TextUtils.isEmpty(nickname))
		{
			nicknameInput.requestFocus();
			ToastUtils.show(this, R.string.register_input_nickname_hint);
			isValid = false;
		}
		else
			isValid = true;

		return isValid;
	}
}
