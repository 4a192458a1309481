/*
 * Entry screen for signing in. Its buttons open phone login, registration or the main screen, or
 * start a Weibo, WeChat or QQ authorization. Each third-party path produces a token and user id,
 * which are sent to the server through SearchApi together with the device id. The reply's token
 * and uid are stored through UserSession with account type 1 for QQ, 2 for Weibo or 3 for WeChat,
 * and then the main screen replaces this one. Weibo and QQ results arrive through
 * onActivityResult, which must pass them on to the SDK handlers. The WeChat code arrives instead
 * as a WxLoginEvent on EventBus.
 */
package tv.v51.android.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.torrorio.android.R;
import com.torrorio.android.wxapi.WxApiHelper;
import com.torrorio.android.wxapi.WxLoginEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.SearchApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.model.ThirdPartLoginBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.ui.main.MainActivity;

import unnamed.ShareMedia;
import unnamed.UrlOpener;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Each of these is replaced with a new anonymous callback on every attempt for its platform.
     */
    private BaseApiCallback<ThirdPartLoginBean> weiboCallback;
    private BaseApiCallback<ThirdPartLoginBean> wxCallback;
    private BaseApiCallback<ThirdPartLoginBean> qqCallback;
    /**
     * Created on each Weibo tap and kept so that onActivityResult can hand the authorization
     * result back to it.
     */
    private SsoHandler ssoHandler;
    private UMShareAPI shareApi;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The activity is registered before any tap, so a WxLoginEvent posted after the WeChat
        // flow returns reaches onWxLoginEvent. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        shareApi = UMShareAPI.get(this);

        ViewFinder.find(this, R.id.tv_login_with_phone).setOnClickListener(this);
        ViewFinder.find(this, R.id.tv_login_register).setOnClickListener(this);
        ViewFinder.find(this, R.id.tv_login_have_a_look).setOnClickListener(this);
        ViewFinder.find(this, R.id.iv_login_wechat).setOnClickListener(this);
        ViewFinder.find(this, R.id.iv_login_weibo).setOnClickListener(this);
        ViewFinder.find(this, R.id.iv_login_qq).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_login;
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
        switch (v.getId())
        {
            // Browsing without signing in also finishes this screen, so Back from the main screen
            // does not come back here. The phone-login and registration branches below leave it
            // open.
            case R.id.tv_login_have_a_look:
                startActivityClearTop(MainActivity.class);
                finish();
                break;

            case R.id.tv_login_with_phone:
                startActivityClearTop(PhoneLoginActivity.class);
                break;

            case R.id.tv_login_register:
                startActivityClearTop(RegisterActivity.class);
                break;

            case R.id.iv_login_weibo:
                AuthInfo info = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                ssoHandler = new SsoHandler(this, info);
                ssoHandler.authorize(new WeiboAuthListener()
                {
                    @Override
                    public void onComplete(Bundle bundle)
                    {
                        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
                        // Only a valid session goes on to the server login. Otherwise the bundle's
                        // "code" value is toasted, or an empty string when the bundle has no such
                        // key.
                        if (token.isSessionValid())
                        {
                            L.e("SINA >>> " + token.getUid());
                            loginWithWeibo(token.getToken(), token.getUid());
                        }
                        else
                        {
                            String code = bundle.getString("code", "");
                            ToastUtils.show(LoginActivity.this, code);
                        }
                    }

                    // Errors and cancellation are ignored: no message is shown and the screen
                    // stays as it is.
                    @Override
                    public void onWeiboException(WeiboException e)
                    {
                    }

                    @Override
                    public void onCancel()
                    {
                    }
                });
                break;

            case R.id.iv_login_wechat:
                // When the WeChat app is missing, the toast fills the login_wx name into the
                // login_uninstalled_third_app text. Otherwise the result comes back later through
                // onWxLoginEvent, not here.
                if (WxApiHelper.getInstance(this).isAppInstalled())
                    WxApiHelper.getInstance(this).login();
                else
                    ToastUtils.show(this, getString(R.string.login_uninstalled_third_app, getString(R.string.login_wx)));
                break;
            case R.id.iv_login_qq:

                if (shareApi.isInstall(this, ShareMedia.QQ))
                {
                    // On completion, the access_token and openid entries of the result map are
                    // passed to loginWithQq. Errors and cancellation are ignored.
                    shareApi.doOauthVerify(this, ShareMedia.QQ, new UMAuthListener()
                    {
                        @Override
                        public void onStart(ShareMedia share_media)
                        {

                        }

                        @Override
                        public void onComplete(ShareMedia platform, int action, Map<String, String> data)
                        {
                            L.e("auth: " + data.get("openid"));
                            loginWithQq(data.get("access_token"), data.get("openid"));
                        }

                        @Override
                        public void onError(ShareMedia share_media, int i, Throwable throwable)
                        {

                        }

                        @Override
                        public void onCancel(ShareMedia share_media, int i)
                        {

                        }
                    });
                }
                else
                    ToastUtils.show(this, getString(R.string.login_uninstalled_third_app, getString(R.string.login_qq)));
                break;
        }
    }

    /**
     * Runs on the main thread because success starts an activity and finishes this one. An event
     * whose code is null or empty sends nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxLoginEvent(WxLoginEvent event)
    {
        if (!TextUtils.isEmpty(event.code))
        {
            wxCallback = new BaseApiCallback<ThirdPartLoginBean>(this, "")
            {
                @Override
                public void onSuccess(ThirdPartLoginBean result)
                {
                    super.onSuccess(result);
                    saveUserAndOpenMain(result.token, result.uid, 3);
                }
            };
            // The request sends the device id first, then the WeChat code.
            SearchApi.request("weixinlogin", wxCallback, UrlOpener.getDeviceId(this), event.code);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is given to both SDKs. shareApi is set in onCreate, but ssoHandler stays
        // null until the first Weibo tap, which is why each is checked for null.
        if (shareApi != null)
        {
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
        if (ssoHandler != null)
        {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    private void loginWithWeibo(String token, String uid)
    {
        weiboCallback = new BaseApiCallback<ThirdPartLoginBean>(this, "")
        {
            @Override
            public void onSuccess(ThirdPartLoginBean result)
            {
                super.onSuccess(result);
                saveUserAndOpenMain(result.token, result.uid, 2);
            }
        };
        // Sends the Weibo token, the uid and the device id.
        SearchApi.request("weibologin", weiboCallback, token, uid, UrlOpener.getDeviceId(this));
    }

    private void loginWithQq(String token, String openId)
    {
        qqCallback = new BaseApiCallback<ThirdPartLoginBean>(this, "")
        {
            @Override
            public void onSuccess(ThirdPartLoginBean result)
            {
                super.onSuccess(result);
                saveUserAndOpenMain(result.token, result.uid, 1);
            }
        };
        SearchApi.request("qqlogin", qqCallback, token, openId, UrlOpener.getDeviceId(this));
    }

    /**
     * The stored UserBean carries only the token and id from the server reply. No other user
     * fields are filled.
     */
    private void saveUserAndOpenMain(String token, String id, int accountType)
    {
        UserBean user = new UserBean();
        user.token = token;
        user.id = id;
        UserSession.getInstance().login(this, user, accountType);

        startActivityClearTop(MainActivity.class);
        finish();
    }

    /**
     * Used after phone registration and always stores account type 4. finishAll closes every open
     * activity first, then the main screen is started from the application context.
     * FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity context.
     */
    public static void saveUserAndOpenMain(BaseActivity baseActivity, UserBean user)
    {
        UserSession.getInstance().login(baseActivity, user, 4);

        BaseActivity.finishAll();
        Context ctx = baseActivity.getApplicationContext();
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

}
