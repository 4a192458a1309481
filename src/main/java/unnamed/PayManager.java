/*
 * Starts an in-app payment through WxApiHelper from a JSON order string and routes the result back
 * to the caller. pay() stores the callback, checks that the app is supported, checks seven
 * required fields, builds a PayReq and sends it; the result arrives later through onPayResult,
 * which maps the SDK error code to one callback and then drops it. Only one callback is held, so a
 * new pay() replaces any pending one.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.torrorio.android.wxapi.WxApiHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    public static final int ERROR_NOT_INSTALLED = 1;
    public static final int ERROR_INVALID_PARAMS = 2;
    public static final int ERROR_PAY_FAILED = 3;

    private static PayManager instance;

    private PayActionListener callback;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }

        return instance;
    }

    private PayManager() {
    }

    public void pay(Context context, String data, PayActionListener callback) {
        this.callback = callback;
        // A false result from isTimelineSupported is reported as ERROR_NOT_INSTALLED.
        if (!WxApiHelper.getInstance(context).isTimelineSupported()) {
            if (this.callback != null) {
                this.callback.onError(ERROR_NOT_INSTALLED);
            }
            return;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            if (this.callback != null) {
                this.callback.onError(ERROR_INVALID_PARAMS);
            }
            return;
        }

        // optString returns "" for a missing key, so absent and empty fields both fail; non-string
        // values pass as their text, e.g. a numeric timestamp 12345 becomes "12345".
        if (TextUtils.isEmpty(jsonObject.optString("appid"))
            || TextUtils.isEmpty(jsonObject.optString("partnerid"))
            || TextUtils.isEmpty(jsonObject.optString("prepayid"))
            || TextUtils.isEmpty(jsonObject.optString("package"))
            || TextUtils.isEmpty(jsonObject.optString("noncestr"))
            || TextUtils.isEmpty(jsonObject.optString("timestamp"))
            || TextUtils.isEmpty(jsonObject.optString("sign"))) {
            if (this.callback != null) {
                this.callback.onError(ERROR_INVALID_PARAMS);
            }
            return;
        }

        PayReq request = new PayReq();
        request.appId = jsonObject.optString("appid");
        request.partnerId = jsonObject.optString("partnerid");
        request.prepayId = jsonObject.optString("prepayid");
        request.packageValue = jsonObject.optString("package");
        request.nonceStr = jsonObject.optString("noncestr");
        request.timeStamp = jsonObject.optString("timestamp");
        request.sign = jsonObject.optString("sign");
        // The callback stays stored until onPayResult delivers the outcome.
        WxApiHelper.getInstance(context).sendRequest(request);
    }

    /**
     * 0 means success, -1 failure and -2 cancel; any other code invokes no callback but still
     * clears it, so each payment gets at most one result.
     */
    public void onPayResult(int errorCode) {
        if (callback != null) {
            switch (errorCode) {
                case 0:
                    callback.onSuccess();
                    break;
                case -1:
                    callback.onError(ERROR_PAY_FAILED);
                    break;
                case -2:
                    callback.onCancel();
                    break;
            }
            callback = null;
        }
    }

    public interface PayActionListener {
        void onSuccess();

        void onError(int error);

        void onCancel();
    }
}
