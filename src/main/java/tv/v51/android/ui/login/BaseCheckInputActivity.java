/*
 * Validates the phone, verification code and password fields shared by the registration,
 * phone-binding and password-reset screens. Subclasses assign the four EditText fields in
 * onCreate. Each check method copies its field's text into the matching String field. On failure
 * it focuses the field, shows a toast and returns false. Callers chain the checks with && so that
 * only the first failing field is reported. checkPasswordsMatch depends on checkPassword and
 * checkPasswordAgain having filled password and passwordAgain before it runs.
 */
package tv.v51.android.ui.login;

import android.text.TextUtils;
import android.widget.EditText;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity;

import unnamed.PasswordValidator;
import unnamed.ToastUtils;

public abstract class BaseCheckInputActivity extends BaseActivity
{
	/**
	 * These stay null until a subclass looks them up in onCreate, so calling a check method
	 * earlier throws a NullPointerException.
	 */
	protected EditText phoneInput, verifyCodeInput, passwordInput, passwordAgainInput;
	protected String phone, verifyCode, password, passwordAgain;

	protected boolean checkPhone()
	{
		boolean isValid;

		phone = phoneInput.getText().toString();
		if (TextUtils.isEmpty(phone))
		{
			phoneInput.requestFocus();
			ToastUtils.show(this, R.string.register_input_phone_hint);
			isValid = false;
		}
		else
			isValid = true;

		return isValid;
	}

	protected boolean checkVerifyCode()
	{
		boolean isValid;

		verifyCode = verifyCodeInput.getText().toString();
		if (TextUtils.isEmpty(verifyCode))
		{
			verifyCodeInput.requestFocus();
			ToastUtils.show(this, R.string.register_input_verify_code_hint);
			isValid = false;
		}
		else
			isValid = true;

		return isValid;
	}

	protected boolean checkPassword()
	{
		boolean isValid;

		// The tests run in the order empty, length, content, so an empty password gets the input
		// hint rather than the length message.
		password = passwordInput.getText().toString();
		if (TextUtils.isEmpty(password))
		{
			passwordInput.requestFocus();
			ToastUtils.show(this, R.string.register_input_password_hint);
			isValid = false;
		}
		else if (!PasswordValidator.isLengthValid(password))
		{
			passwordInput.requestFocus();
			ToastUtils.show(this, R.string.login_toast_password_length);
			isValid = false;
		}
		else if (!PasswordValidator.isContentValid(password))
		{
			passwordInput.requestFocus();
			ToastUtils.show(this, R.string.login_toast_password_content);
			isValid = false;
		}
		else
			isValid = true;

		return isValid;
	}

	protected boolean checkPasswordAgain()
	{
		boolean isValid;

		passwordAgain = passwordAgainInput.getText().toString();
		if (TextUtils.isEmpty(passwordAgain))
		{
			passwordAgainInput.requestFocus();
			ToastUtils.show(this, R.string.register_input_password_again_hint);
			isValid = false;
		}
		else
			isValid = true;

		return isValid;
	}

	protected boolean checkPasswordsMatch()
	{
		boolean isValid;

		// password is only filled after checkPassword has run. On a mismatch both fields are
		// cleared so the user types both values again, and focus returns to the first one.
		if (!password.equals(passwordAgain))
		{
			passwordInput.setText("");
			passwordAgainInput.setText("");
			passwordInput.requestFocus();
			ToastUtils.show(this, R.string.retrieve_password_twice_not_same);
			isValid = false;
		}
		else
			isValid = true;

		return isValid;
	}
}
