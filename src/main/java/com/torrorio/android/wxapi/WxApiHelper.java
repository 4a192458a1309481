/*
 * Holds one app-wide WeChat SDK handle and uses it to start login, query the installed client and
 * share web pages. getInstance creates the helper lazily under a lock, registering the app id once
 * against the application context. Later calls return the same helper and ignore their context
 * argument. Responses are not returned here; they come back through the SDK entry activities in
 * this package.
 */
package com.torrorio.android.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torrorio.android.R;

import java.io.ByteArrayOutputStream;

import unnamed.ToastUtils;

public class WxApiHelper {

    private IWXAPI api;

    private static WxApiHelper instance;

    public static WxApiHelper getInstance(Context context) {
        // Only the first caller's context is used, and it is reduced to the application context so
        // that no activity is held.
        if (instance == null) {
            synchronized (WxApiHelper.class) {
                if (instance == null) {
                    instance = new WxApiHelper(context);
                }
            }
        }
        return instance;
    }

    private WxApiHelper(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), "wx_app_id_placeholder", false);
        api.registerApp("wx_app_id_placeholder");
    }

    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope; state is a fixed string sent along with the request.
        req.scope = "snsapi_userinfo";
        req.state = "torrorio_android_login";
        api.sendReq(req);
    }

    public boolean isAppInstalled() {
        return api.isWXAppInstalled();
    }

    public boolean isTimelineSupported() {
        // Needs both an installed client and a reported API level at or above the fixed minimum.
        // With no client installed, the short-circuit means getWXAppSupportAPI is never queried.
        return isAppInstalled() && api.getWXAppSupportAPI() >= 0x22000001;
    }

    public void sendRequest(BaseReq req) {
        api.sendReq(req);
    }

    /**
     * 微信分享网页链接.
     */
    public void shareWebpage(Context context, String url, String title, String desc,
                             String iconUrl, boolean isTimelineCb) {
        // Without the client, nothing is sent; a toast built from login_uninstalled_third_app with
        // login_wx as its argument is shown instead.
        if(isAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = desc;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current milliseconds are appended so that each share carries a distinct
            // transaction string.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            // isTimelineCb picks the timeline scene; false sends the page to a chat session.
            req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        } else {
            ToastUtils.show(context, context.getString(R.string.login_uninstalled_third_app, context.getString(R.string.login_wx)));
        }
    }

    private static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
