/*
 * Runs a payment for one order through one of three channels chosen by the payType string given to
 * the constructor. pay() reads the session token. For the WeChat and Alipay types it asks the
 * server for payment parameters and hands the returned PayBean to the matching SDK path. The
 * balance type sends one direct server request instead. Results go through onPaySuccess,
 * onPayFailure or onPayCancel to the optional PayCallback, so set it before pay(); the Alipay
 * code-2 path switches to H5 payment and finishes the activity instead, and an unknown payType
 * does nothing.
 */
package tv.v51.android.presenter;

import android.app.Activity;

import com.google.gson.Gson;
import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.OrderApi;
import tv.v51.android.model.PayBean;
import tv.v51.android.pay.alipay.AliPay;

import unnamed.ApiError;
import unnamed.PayManager;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * Description:处理支付过程
 */
public class PayPresenter {

    private Activity activity;

    private String payType;
    private String orderNo;
    private String orderExtra;
    private PayCallback callback;

    /**
     * Receives the final result; onCancel2 is reached only from the Alipay cancel path, while a
     * WeChat cancellation arrives through onFailure.
     */
    public interface PayCallback {
        void onSuccess();

        void onFailure();

        void onCancel2();
    }

    /**
     * Optional; when it is null, results are shown only as toasts.
     */
    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    /**
     * The three type constants are matched with equals against the constructor's payType; any
     * other value makes pay() send nothing.
     */
    private static final String WECHAT_TYPE = "3";

    private static final String ALIPAY_TYPE = "1";

    private static final String BALANCE_TYPE = "4";


    /**
     * Only stores its arguments; no request is sent until pay() runs.
     */
    public PayPresenter(Activity activity, final String payType, final String orderNo, final String extra) {
        this.activity = activity;
        this.payType = payType;
        this.orderNo = orderNo;
        this.orderExtra = extra;
    }

    private BaseApiCallback<Void> balanceCallback;

    /**
     * Builds payCallback before sending, so the WeChat and Alipay requests share one handler that
     * checks payType again when the PayBean arrives; the balance type ignores payCallback and
     * builds its own handler in payBalance.
     */
    public void pay() {

        String token = UserSession.getInstance().getToken(activity);

        payCallback = new BaseApiCallback<PayBean>(activity, "") {
            @Override
            public void onSuccess(PayBean result) {
                super.onSuccess(result);
                if (WECHAT_TYPE.equals(payType)) {
                    payWechat(result);
                } else if (ALIPAY_TYPE.equals(payType)) {
                    payAlipay(result);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                ToastUtils.showToast(activity, R.string.order_pay_failed);
                onPayFailure();
            }
        };

        if (WECHAT_TYPE.equals(payType)) {
            OrderApi.request("weixindo", payCallback, token, orderNo, orderExtra);
        } else if (ALIPAY_TYPE.equals(payType)) {
            OrderApi.request("alido", payCallback, token, orderNo, orderExtra);
        } else if (BALANCE_TYPE.equals(payType)) {
            payBalance();
        }

    }

    private BaseApiCallback<PayBean> payCallback;

    /**
     * PayManager takes the payment parameters as one string, so the whole PayBean is serialized
     * with Gson.
     */
    private void payWechat(PayBean request) {
        String pay = new Gson().toJson(request);
        PayManager.getInstance().pay(activity, pay, new PayManager.PayActionListener() {
            @Override
            public void onSuccess() {
                ToastUtils.showToast(activity, R.string.order_pay_successed);
                onPaySuccess();
            }

            @Override
            public void onError(int errCode) {
                // Codes 1 and 2 get their own messages and any other code the generic failure
                // text; each code then ends in onPayFailure.
                switch (errCode) {
                    case 1:
                        //支付未安装微信客户端
                        ToastUtils.showToast(activity, R.string.order_pay_install_error);
                        break;
                    case 2:
                        //支付参数错误
                        ToastUtils.showToast(activity, R.string.order_pay_value_error);
                        break;
                    default:
                        ToastUtils.showToast(activity, R.string.order_pay_failed);
                        break;
                }
                onPayFailure();
            }

            // A WeChat cancel is reported to the callback as a failure, not through onCancel2.
            @Override
            public void onCancel() {
                ToastUtils.showToast(activity, R.string.order_pay_cancel);
                onPayFailure();
            }

        });
    }

    /**
     * Passes only the alistr field of the server reply to AliPay and starts it with pay().
     */
    private void payAlipay(PayBean result) {
        new AliPay(activity, result.alistr, new AliPay.PayCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showToast(activity, R.string.order_pay_successed);
                onPaySuccess();
            }

            // A pending result shows its own toast and is then reported as success, so the
            // callback cannot tell pending from paid.
            @Override
            public void onPending() {
                ToastUtils.showToast(activity, R.string.order_pay_dealing);
                onPaySuccess();
            }

            @Override
            public void onFailure(int errCode) {
                switch (errCode) {
                    case 1:
                        ToastUtils.showToast(activity, R.string.order_pay_error1);
                        break;
                    case 2:
                        //普通支付无法使用，跳转到H5支付
                        AliPay.startH5Pay(activity, orderNo, orderExtra);
                        activity.finish();
                        break;
                    case 3:
                        ToastUtils.showToast(activity, R.string.order_pay_error2);
                        break;
                    default:
                        ToastUtils.showToast(activity, R.string.order_pay_failed);
                        break;
                }
                // Code 2 is excluded because the flow has moved to H5 payment and the activity is
                // finishing; for example errCode 3 shows its toast and then reports failure.
                if(errCode!=2){
                    onPayFailure();
                }
            }

            @Override
            public void onCancel() {
                ToastUtils.showToast(activity, R.string.order_pay_cancel);
                onPayCancel();
            }

        }).pay();
    }

    /**
     * The balance handler is kept in balanceCallback, and its success goes straight to
     * onPaySuccess with no SDK step; the token is read again here rather than passed in from
     * pay().
     */
    private void payBalance() {
        balanceCallback = new BaseApiCallback<Void>(activity, "") {
            @Override
            public void onSuccess(Void result) {
                super.onSuccess(result);
                ToastUtils.showToast(activity, R.string.order_pay_successed);
                onPaySuccess();
            }

            @Override
            public void onFailure(ApiError error) {
                super.onFailure(error);
                ToastUtils.showToast(activity, R.string.order_pay_failed);
                onPayFailure();
            }
        };

        String token = UserSession.getInstance().getToken(activity);
        OrderApi.request("balancedo", balanceCallback, token, orderNo, orderExtra);
    }

    /**
     * The three forwarders below null-check callback, so a presenter without a listener still
     * completes.
     */
    private void onPaySuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void onPayCancel() {
        if (callback != null) {
            callback.onCancel2();
        }
    }

    private void onPayFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }

}
