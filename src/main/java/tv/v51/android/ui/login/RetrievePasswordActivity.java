/*
 * Resets a forgotten password. A code is requested for the phone number with "formessage". The
 * phone number, new password and code then pass the inherited checks and are sent as an
 * "editpassword" request. On success a toast confirms the change and the screen closes. The stored
 * session is not touched.
 */
package tv.v51.android.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torrorio.android.R;

import tv.v51.android.api.CommonApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ToastUtils;
import unnamed.ViewFinder;

public class RetrievePasswordActivity extends BaseCheckInputActivity implements View.OnClickListener
{
	@InjectView
	private ToolbarPage titlePresenter = new ToolbarPage();
	/**
	 * The code request is guarded by checkPhone, so an empty number sends nothing.
	 */
	@InjectView
	private BaseVerifyCodeActivity verifyCodeTask = new BaseVerifyCodeActivity() {
		@Override
		protected void onVerifyCodeRequested()
		{
			if (RetrievePasswordActivity.this.checkPhone())
				CommonApi.request("formessage", sendCodeCallback, RetrievePasswordActivity.this.phone);
		}
	};

	private BaseApiCallback<Void> resetCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		titlePresenter.showBackTitleRes(R.string.retrieve_password);

		phoneInput = ViewFinder.find(this, R.id.et_retrieve_password_phone);
		verifyCodeInput = ViewFinder.find(this, R.id.et_retrieve_password_verify_code);
		passwordInput = ViewFinder.find(this, R.id.et_retrieve_password_new_password);
		passwordAgainInput = ViewFinder.find(this, R.id.et_retrieve_password_new_password_again);

		ViewFinder.find(this, R.id.btn_retrieve_password_confirm_modify).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_retrieve_password;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_retrieve_password_confirm_modify:
				// This is the same check chain as registration but without a nickname. It stops at
				// the first failure.
				boolean isValid = checkPhone();
				isValid = isValid && checkVerifyCode();
				isValid = isValid && checkPassword();
				isValid = isValid && checkPasswordAgain();
				isValid = isValid && checkPasswordsMatch();

				if (isValid)
				{
					// The callback is built once and reused on later taps.
					if (resetCallback == null)
					{
						resetCallback = new BaseApiCallback<Void>(this, R.string.retrieve_password_modify_ing)
						{
							@Override
							public void onSuccess(Void result)
							{
								super.onSuccess(result);
								ToastUtils.show(RetrievePasswordActivity.this, R.string.retrieve_password_modify_success);
								RetrievePasswordActivity.this.finish();
							}
						};
					}
					// Arguments are sent in this order: phone, new password, code.
					CommonApi.request("editpassword", resetCallback, phone, password, verifyCode);
				}
				break;
		}
	}
}
