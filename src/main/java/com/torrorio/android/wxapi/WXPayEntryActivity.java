/*
 * Receives WeChat results on the pay callback entry point, dispatches them by the same rules as
 * WXEntryActivity and then closes itself. It extends a plain Activity rather than the Umeng
 * callback base and creates its SDK handle without the signature check. Each incoming intent,
 * first or new, is passed to handleIntent with this activity as handler. Login codes go to the
 * EventBus, share successes go to a toast and a share report, and pay results with any code go to
 * PayManager.
 */
package com.torrorio.android.wxapi;

import android.app.Activity;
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
import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.ui.share.ShareDialog;
import unnamed.PayManager;
import unnamed.ToastUtils;

import wxc.android.logwriter.L;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "wx_app_id_placeholder", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent pointing at the result now being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        L.e("resp: " + resp.errCode + ", " + resp.errStr + ", " + resp.openId + ", " + resp.transaction);
        // The class checks come before the payment type check, so only responses that are neither
        // auth nor share can reach PayManager.
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                SendAuth.Resp respAuth = (SendAuth.Resp) resp;
                L.e("resp: auth code received");
                EventBus.getDefault().post(new WxLoginEvent(respAuth.code));
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtils.show(this, R.string.share_success);
                ShareDialog.reportShare(this, ShareDialog.qunShareId, ShareDialog.arcShareId);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The error code is passed through unchanged, success or not.
            PayManager.getInstance().onPayResult(resp.errCode);
        }

        // Closes after any response, success or failure.
        finish();
    }
}
