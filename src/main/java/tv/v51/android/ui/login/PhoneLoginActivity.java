/*
 * Signs in with a phone number and password, and also offers WeChat sign-in. A password login is
 * checked locally, sent as "login" through CommonApi, and stored as account type 4. WeChat has two
 * entry points: wechatAuthListener, fed by Umeng's getPlatformInfo, and onWxLoginEvent, fed by
 * EventBus. Both send their data to the server and pass the reply to handleLoginResult. That
 * method either opens PhoneBindingActivity or stores the session, depending on the reply's binding
 * value. When the LOGIN_TYPE_EXTRA extra is "1", a successful login only finishes this screen
 * instead of opening the main screen.
 */
package tv.v51.android.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.torrorio.android.R;
import com.torrorio.android.wxapi.WxApiHelper;
import com.torrorio.android.wxapi.WxLoginEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.CommonApi;
import tv.v51.android.api.SearchApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.ThirdPartLoginBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.main.MainActivity;

import unnamed.ShareMedia;
import unnamed.PasswordValidator;
import unnamed.ToastUtils;
import unnamed.UrlOpener;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener
{

    @InjectView
    private ToolbarPage titlePresenter = new ToolbarPage();
    private EditText phoneInput, passwordInput;
    private Button goRegisterButton;
    private BaseApiCallback<UserBean> loginCallback;
    private BaseApiCallback<ThirdPartLoginBean> wxLoginCallback;
    /**
     * These are compared with ThirdPartLoginBean.binding in handleLoginResult. Any binding value
     * other than these two does nothing.
     */
    private String loggedInType = "2";
    private String needBindType = "1";
    private UMShareAPI shareApi;
    /**
     * The empty default is overwritten in onCreate, so this is null when the extra is absent.
     * Every use therefore compares it with "1".equals.
     */
    private String extraFlag="";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        shareApi = UMShareAPI.get(this);


        extraFlag = this.getIntent().getStringExtra(UserSession.LOGIN_TYPE_EXTRA);

        // Registered so that WxLoginEvent posts reach onWxLoginEvent. The matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this);
        titlePresenter.showBackTitleRes(R.string.login_with_phone);

        phoneInput = ViewFinder.find(this, R.id.et_login_phone);
        passwordInput = ViewFinder.find(this, R.id.et_login_password);
        ViewFinder.find(this, R.id.btn_login).setOnClickListener(this);
        ViewFinder.find(this, R.id.tv_login_forget_password).setOnClickListener(this);
        ViewFinder.find(this, R.id.iv_login_wechat).setOnClickListener(this);
        // 注册跳转
        goRegisterButton = ViewFinder.find(this, R.id.btn_right_go);
        goRegisterButton.setText(R.string.login_go_register);
        goRegisterButton.setOnClickListener(this);
        goRegisterButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_login_with_phone;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_login)
        {
            String phone = phoneInput.getText().toString();
            String password = passwordInput.getText().toString();

            // Unlike BaseCheckInputActivity.checkPassword, there is no separate empty-password
            // test. An empty password goes straight to the length and content checks.
            if (TextUtils.isEmpty(phone))
            {
                phoneInput.requestFocus();
                ToastUtils.show(PhoneLoginActivity.this, R.string.login_input_phone_hint);
            }
            else if (!PasswordValidator.isLengthValid(password))
            {
                passwordInput.requestFocus();
                ToastUtils.show(PhoneLoginActivity.this, R.string.login_toast_password_length);
            }
            else if (!PasswordValidator.isContentValid(password))
            {
                passwordInput.requestFocus();
                ToastUtils.show(PhoneLoginActivity.this, R.string.login_toast_password_content);
            }
            else
            {
                // The callback is built once and reused. The phone number and password are passed
                // fresh with each request.
                if (loginCallback == null)
                {
                    loginCallback = new BaseApiCallback<UserBean>(this, R.string.login_ing)
                    {
                        @Override
                        public void onSuccess(UserBean result)
                        {
                            super.onSuccess(result);
                            // 登录成功
                            UserSession.getInstance().login(PhoneLoginActivity.this, result, 4);
                            if (extraFlag != null && "1".equals(extraFlag))
                            {
                                PhoneLoginActivity.this.finish();
                            }
                            else
                            {
                                // The main screen is started without clearing other activities,
                                // and this screen then finishes.
                                Intent intent = new Intent(PhoneLoginActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PhoneLoginActivity.this.startActivity(intent);
                                PhoneLoginActivity.this.finish();
                            }
                        }
                    };
                }
                CommonApi.request("login", loginCallback, phone, password, UrlOpener.getDeviceId(this));
            }
        }
        else if (v.getId() == R.id.tv_login_forget_password)
        { // 忘记密码页面
            startActivityClearTop(RetrievePasswordActivity.class);
        }
        else if (v.getId() == R.id.btn_right_go)
            startActivityClearTop(RegisterActivity.class);
        else if (v.getId() == R.id.iv_login_wechat)
        {
            // The install check uses WxApiHelper, but the authorization itself goes through
            // Umeng's getPlatformInfo with wechatAuthListener.
            if (WxApiHelper.getInstance(this).isAppInstalled())
                shareApi.getPlatformInfo(this, ShareMedia.WEIXIN, wechatAuthListener);
            else
                ToastUtils.show(this, getString(R.string.login_uninstalled_third_app, getString(R.string.login_wx)));
        }
    }

    //微信授权回调
    private UMAuthListener wechatAuthListener = new UMAuthListener()
    {
        @Override
        public void onStart(ShareMedia share_media)
        {

        }

        @Override
        public void onComplete(ShareMedia platform, int action, Map<String, String> data)
        {
            // This toast appears as soon as authorization completes, before the server has
            // replied.
            ToastUtils.show(PhoneLoginActivity.this, getString(R.string.weixin_login_ok));
            wxLoginCallback = new BaseApiCallback<ThirdPartLoginBean>(PhoneLoginActivity.this, "")
            {
                @Override
                public void onSuccess(ThirdPartLoginBean result)
                {
                    super.onSuccess(result);
                    handleLoginResult(result.token, result.uid, result.binding, 3);
                }
            };

            // The gender entry is mapped as follows: "男" gives "2", "女" gives "1", and any other
            // value leaves sex as "".
            String sex = "";
            if (data.get("gender").equals("男"))
            {
                sex = "2";
            }
            else if (data.get("gender").equals("女"))
            {
                sex = "1";
            }
            // Arguments are sent in this order: openid, device id, name, mapped sex, icon URL.
            SearchApi.request("login", wxLoginCallback, data.get("openid"), UrlOpener.getDeviceId(PhoneLoginActivity.this), data.get("name"), sex, data.get("iconurl"));
        }

        @Override
        public void onError(ShareMedia share_media, int i, Throwable throwable)
        {

        }

        @Override
        public void onCancel(ShareMedia share_media, int i)
        {

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxLoginEvent(WxLoginEvent event)
    {
        if (!TextUtils.isEmpty(event.code))
        {
            wxLoginCallback = new BaseApiCallback<ThirdPartLoginBean>(this, "")
            {
                @Override
                public void onSuccess(ThirdPartLoginBean result)
                {
                    super.onSuccess(result);
                    handleLoginResult(result.token, result.uid, result.binding, 3);
                }
            };

            // This request sends the device id first, then the WeChat code.
            SearchApi.request("weixinlogin", wxLoginCallback, UrlOpener.getDeviceId(this), event.code);
        }
    }

    /**
     * Example: binding "1" opens PhoneBindingActivity with the token, id and accountType 3, and
     * this screen stays open. Binding "2" stores the session, starts the main screen unless
     * extraFlag is "1", and finishes in both cases.
     */
    private void handleLoginResult(String token, String id, String binding, int accountType)
    {
        // 现在只是为第三方登录所使用
        if (needBindType.equals(binding))
        {
            Intent intent = new Intent(this, PhoneBindingActivity.class);
            intent.putExtra("token", token);
            intent.putExtra("userId", id);
            intent.putExtra("accountType", accountType);
            startActivity(intent);
        }
        else if (loggedInType.equals(binding))
        {
            UserBean user = new UserBean();
            user.token = token;
            user.id = id;
            UserSession.getInstance().login(this, user, accountType);

            if (extraFlag == null || !"1".equals(extraFlag))
            {
                startActivityClearTop(MainActivity.class);
            }
            finish();
        }
    }
}
