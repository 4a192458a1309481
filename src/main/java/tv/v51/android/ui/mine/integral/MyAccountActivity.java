/*
 * Manages which login methods are linked to the account, WeChat and phone. onCreate first shapes
 * the buttons from the locally stored session's loginType. It then fetches the server's list of
 * bindings with "obtainbinding" and marks each button bound or unbound. WeChat binding goes
 * through the share SDK's authorization, and the openid and name it returns are sent with
 * "obtain". Phone binding and unbinding are handed to BindPhoneActivity, whose result is handled
 * in onActivityResult. The two Boolean fields are tri-state: null means the state is not yet
 * known, and the update code then leaves that button as it was.
 */
package tv.v51.android.ui.mine.integral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.torrorio.android.R;
import com.torrorio.android.wxapi.WxLoginEvent;
import com.torrorio.android.wxapi.WxApiHelper;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.SearchApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.BindAccountBean;
import tv.v51.android.model.ThirdPartLoginBean;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ShareMedia;
import unnamed.UserSession;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

/**
 * 我的账号
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These request codes let onActivityResult tell whether a returned result means a new phone
     * binding or a removal.
     */
    private static final int REQUEST_BIND_PHONE = 11;
    private static final int REQUEST_UNBIND_PHONE = 12;
    /**
     * Key under which the bound phone arrives in result data; it is the same "phone" extra name
     * that BindPhoneActivity puts on the SetPasswordActivity intent.
     */
    public static final String EXTRA_PHONE = "phone";

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private TextView wechatLoginAccount;
    private TextView phoneLoginAccount;
    private Button bindWechatButton;
    private Button bindPhoneButton;
    private TextView boundPhoneText;

    /**
     * null until the server or a user action reports a state; true and false then drive
     * setBoundState and setUnboundState.
     */
    private Boolean wechatBound;
    private Boolean phoneBound;

    public static void start(final Context context) {
        Intent intent = new Intent(context, MyAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriber method only receives
        // events while the activity is alive.
        EventBus.getDefault().register(this);
        presenter.showBackTitleRes(R.string.mine_my_account);

        wechatLoginAccount = ViewFinder.findView(this, R.id.tv_mine_weichat_login_account);
        phoneLoginAccount = ViewFinder.findView(this, R.id.tv_mine_phone_login_account);
        bindWechatButton = ViewFinder.findView(this, R.id.btn_mine_bind_wechat);
        bindPhoneButton = ViewFinder.findView(this, R.id.btn_mine_bind_phone);
        bindWechatButton.setOnClickListener(this);
        bindPhoneButton.setOnClickListener(this);
        boundPhoneText = ViewFinder.findView(this, R.id.tv_mine_bind_phone_number);

        // Runs before loadBindings, so the layout reflects the local login type at once; the
        // server response adjusts the button states later.
        updateBindButtons();
        loadBindings();
        // Assigned after the views are set up; onClick uses it, and onActivityResult uses it only
        // when it is non-null.
        shareApi = UMShareAPI.get(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_account;
    }

    private BaseApiCallback<List<BindAccountBean>> loadBindingsRequest;

    private void loadBindings() {
        // Entries for the method the user is currently logged in with are skipped: a phone entry
        // with a mobile number counts only when loginType is not 4, and a weixin entry only when
        // loginType is not 3. For example, with loginType 3 and a list holding phone
        // "12345678901", phoneBound becomes true and "123****8901" is shown, while the weixin
        // entry is ignored and wechatBound stays null.
        loadBindingsRequest = new BaseApiCallback<List<BindAccountBean>>(this, "") {
            @Override
            public void onSuccess(final List<BindAccountBean> result) {
                super.onSuccess(result);
                // Stays empty unless a qualifying phone entry is found; it is displayed only when
                // phoneBound is true.
                String currentPhone = "";
                if (result != null) {
                    final UserSession.LoginSession current = UserSession.getInstance().getSession(MyAccountActivity.this);
                    for (BindAccountBean bean : result) {
                        if ("phone".equals(bean.type)) {
                            if (!TextUtils.isEmpty(bean.mobile)
                                    && (current.loginType != 4)) {
                                // 如果当前登录方式不是手机登录，但服务器上仍然有绑定手机，那么显示绑定手机
                                phoneBound = true;
                                currentPhone = bean.mobile;
                            }
                        } else if ("weixin".equals(bean.type)
                                && (current.loginType != 3)) {
                            // 如果当前登录方式不是微信登录，而服务器上仍然有绑定微信，那么显示绑定微信
                            wechatBound = true;
                        }
                    }
                }
                // Also runs for a null list; both flags then keep their current values, and only
                // non-null flags change the buttons.
                updatePhoneState(currentPhone);
            }
        };
        String session = UserSession.getInstance().getToken(this);
        SearchApi.request("obtainbinding", loadBindingsRequest, session);
    }

    /**
     * Only loginType 3 and 4 change visibility, and any other value keeps the layout's defaults;
     * in case 4 the displayed phone comes from the local session, not from the server.
     */
    private void updateBindButtons() {
        final UserSession.LoginSession info = UserSession.getInstance().getSession(this);
        switch (info.loginType) {
            // 微信登录
            case 3:
                bindWechatButton.setVisibility(View.GONE);
                wechatLoginAccount.setVisibility(View.VISIBLE);
                bindPhoneButton.setVisibility(View.VISIBLE);
                break;
            // 手机登录
            case 4:
                bindPhoneButton.setVisibility(View.GONE);
                phoneLoginAccount.setVisibility(View.VISIBLE);
                showMaskedPhone(info.mobile);
                break;
        }
    }

    /**
     * The phone is masked and shown only when phoneBound is true; false resets the label to the
     * common_phone string.
     */
    private void updatePhoneState(final String phone) {
        if (phoneBound != null) {
            if (phoneBound) {
                showMaskedPhone(phone);
                setBoundState(bindPhoneButton);
            } else {
                // 未绑定手机，显示“绑定”按钮
                boundPhoneText.setText(R.string.common_phone);
                setUnboundState(bindPhoneButton);
            }
        }

        if (wechatBound != null) {
            if (wechatBound) {
                setBoundState(bindWechatButton);
            } else {
                setUnboundState(bindWechatButton);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_mine_bind_wechat:
                // A bound state sends the unbind request; otherwise the WeChat app is checked
                // first, so the SDK authorization only starts when the app is installed.
                if (wechatBound != null && wechatBound) {
                    unbindWechat();
                } else {
                    if (WxApiHelper.getInstance(this).isAppInstalled()) {
                        shareApi.getPlatformInfo(this, ShareMedia.WEIXIN, authListener);
                    } else {
                        ToastUtils.show(this, getString(R.string.login_uninstalled_third_app,
                                getString(R.string.login_wx)));
                    }
                }
                break;
            case R.id.btn_mine_bind_phone:
                // An unknown (null) state counts as unbound, so the user is offered binding.
                boolean bindPhone = true;
                if (phoneBound != null) {
                    bindPhone = !phoneBound;
                }
                // The request code follows the mode, so onActivityResult can tell which flow
                // returned.
                BindPhoneActivity.start(this, bindPhone ? REQUEST_BIND_PHONE : REQUEST_UNBIND_PHONE,
                        bindPhone);
                break;
        }
    }

    private SsoHandler weiboSsoHandler;
    private UMShareAPI shareApi;

    /**
     * Only onComplete acts; onStart, onError and onCancel leave the button unchanged.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(final ShareMedia platform) {
        }

        @Override
        public void onComplete(final ShareMedia platform, final int action,
                final Map<String, String> data) {
            // Links the authorized openid and name from the SDK's data map to the current
            // session's account; on success the button is marked bound locally, without reloading
            // the bindings.
            bindWechatRequest = new BaseApiCallback<Void>(MyAccountActivity.this, "") {
                @Override
                public void onSuccess(final Void result) {
                    super.onSuccess(result);
                    ToastUtils.show(MyAccountActivity.this,
                            getString(R.string.binding_my_account_ok));
                    wechatBound = true;
                    setBoundState(bindWechatButton);
                }
            };
            String session = UserSession.getInstance().getToken(MyAccountActivity.this);
            SearchApi.request("obtain", bindWechatRequest, session,
                    data.get("openid"), data.get("name"));
        }

        @Override
        public void onError(final ShareMedia platform, final int action, final Throwable t) {
        }

        @Override
        public void onCancel(final ShareMedia platform, final int action) {
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxLoginEvent(final WxLoginEvent event) {
        if (!TextUtils.isEmpty(event.code)) {
            // 不做处理
        }
    }

    private BaseApiCallback<Void> unbindWechatRequest;

    /**
     * On success the flag becomes false and the button returns to its red, enabled bind state.
     */
    private void unbindWechat() {
        unbindWechatRequest = new BaseApiCallback<Void>(this, "") {
            @Override
            public void onSuccess(final Void result) {
                super.onSuccess(result);
                wechatBound = false;
                setUnboundState(bindWechatButton);
            }
        };
        String session = UserSession.getInstance().getToken(this);
        SearchApi.request("unweixin", unbindWechatRequest, session);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Phone results are handled only with RESULT_OK; any other result leaves the phone state
        // untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_BIND_PHONE) {
                // The phone reaches here because BindPhoneActivity forwards SetPasswordActivity's
                // intent. It is masked the same way as in showMaskedPhone: "12345678901" shows as
                // "123****8901".
                String phone = data.getStringExtra(EXTRA_PHONE);
                String show = phone;
                if (phone.length() > 7) {
                    show = phone.substring(0, 3) + "****" + phone.substring(7);
                }
                boundPhoneText.setText(show);
                phoneBound = true;
                setBoundState(bindPhoneButton);
            } else if (requestCode == REQUEST_UNBIND_PHONE) {
                // 显示“手机”，显示绑定按钮。
                boundPhoneText.setText("手机");
                phoneBound = false;
                setUnboundState(bindPhoneButton);
            }
        }
        // Every result, whatever its code, is also forwarded to the share SDK, so a pending WeChat
        // authorization can finish and reach authListener.
        if (shareApi != null) {
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
        if (weiboSsoHandler != null) {
            weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Unbound buttons are red and enabled, so a click can start a binding.
     */
    private void setUnboundState(final Button button) {
        button.setText(R.string.mine_bind);
        button.setBackgroundResource(R.drawable.bg_btn_red_selector);
        button.setEnabled(true);
    }

    /**
     * Bound buttons are grey and disabled, so they take no clicks until setUnboundState runs on
     * them again.
     */
    private void setBoundState(final Button button) {
        button.setText(R.string.mine_binded);
        button.setBackgroundResource(R.drawable.bg_btn_grey_ededed);
        button.setEnabled(false);
    }

    private BaseApiCallback<Void> bindWechatRequest;
    private BaseApiCallback<ThirdPartLoginBean> thirdPartLoginRequest;

    /**
     * Keeps the first three characters and everything from index 7, and puts four stars in place
     * of indexes 3 to 6; strings of 7 or fewer characters are shown unmasked, for example
     * "1234567" stays as it is.
     */
    private void showMaskedPhone(final String phone) {
        String show = phone;
        if (phone.length() > 7) {
            show = phone.substring(0, 3) + "****" + phone.substring(7);
        }
        boundPhoneText.setText(show);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so the bus drops its reference to this
        // activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
