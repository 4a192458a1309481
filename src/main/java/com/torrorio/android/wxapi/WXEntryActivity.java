/*
 * Receives the results WeChat sends back to the app, dispatches them by kind and then closes
 * itself. It wraps the Umeng WeChat callback base and passes each intent, the first and each new
 * one, to the SDK with itself as handler, so onResp runs for each delivered result. Successful
 * logins post the auth code on the default EventBus as a WxLoginEvent, and successful shares show
 * a toast and report the share. Pay results go to PayManager whether or not they succeeded.
 */
package com.torrorio.android.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.weixin.callback.WXCallbackActivity;
import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.ui.share.ShareDialog;
import unnamed.PayManager;
import unnamed.ToastUtils;

import wxc.android.logwriter.L;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // true turns on the SDK's signature check, unlike the other handles in this package, which
        // pass false.
        api = WXAPIFactory.createWXAPI(this, "wx_app_id_placeholder", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the result being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        L.e("resp: " + resp.errCode + ", " + resp.errStr + ", " + resp.openId + ", " + resp.transaction);
        // Auth and share responses are matched by class first; only responses of neither class are
        // checked for the payment command type.
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                SendAuth.Resp respAuth = (SendAuth.Resp) resp;
                L.e("resp: auth code received");
                // Subscribers on the default bus receive the code; failed logins post nothing.
                EventBus.getDefault().post(new WxLoginEvent(respAuth.code));
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtils.show(this, R.string.share_success);
                ShareDialog.reportShare(this, ShareDialog.qunShareId, ShareDialog.arcShareId);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Payment results are forwarded with their raw error code, non-zero codes included.
            PayManager.getInstance().onPayResult(resp.errCode);
        }

        // Every response closes the activity, whatever its type or result.
        finish();
    }
}
