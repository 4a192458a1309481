/*
 * Runs one payment for a given scene, pay type and target id, and reports the result through an
 * optional PayResultListener. pay builds payCallback and picks the request by payType:
 * PAY_TYPE_WECHAT sends tiwenpay or userguakai depending on payScene, PAY_TYPE_ALIPAY sends alido,
 * and PAY_TYPE_BALANCE goes through payWithBalance. A reply with status "ok" counts as paid right
 * away. Any other reply hands its ordercode to the OrderCodeListener and starts the client-side
 * flow for that pay type.
 */
package unnamed;

import android.app.Activity;

import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.OrderApi;
import tv.v51.android.api.WendaApi;
import tv.v51.android.model.PayBean;
import tv.v51.android.pay.alipay.AliPay;

public class PayHelper {

    /**
     * Pay-type codes compared with the type argument. A type that matches none of them makes pay
     * send nothing.
     */
    public final static String PAY_TYPE_ALIPAY = "1";
    public final static String PAY_TYPE_WECHAT = "3";
    public final static String PAY_TYPE_BALANCE = "4";

    /**
     * Scene codes. Under PAY_TYPE_WECHAT, a scene that matches neither code sends no request.
     */
    public final static String PAY_TYPE_QUESTION = "5";
    public final static String PAY_TYPE_GUAKAI = "6";

    private Activity activity;

    private String payScene;
    private String payType;
    private String orderNo;
    private String orderExtra;
    private String targetId;
    /**
     * May be null; each of the three result helpers checks it before calling.
     */
    private PayResultListener resultListener;
    /**
     * Called with no null check whenever a reply's status is not "ok", so it must be set for that
     * path.
     */
    private OrderCodeListener orderCodeListener;

    private BaseApiCallback<PayBean> payCallback;
    private BaseApiCallback<Void> balanceCallback;

    public PayHelper(Activity activity, String scene, String type, String id, OrderCodeListener listener) {
        this.activity = activity;
        payType = type;
        targetId = id;
        payScene = scene;
        orderCodeListener = listener;
    }

    public void setResultListener(PayResultListener listener) {
        resultListener = listener;
    }

    public void pay() {
        String token = UserSession.getInstance().getToken(activity);
        payCallback = new BaseApiCallback<PayBean>(activity, "") {
            @Override
            public void onSuccess(PayBean data) {
                super.onSuccess(data);
                // With status "ok" no client flow is started, and "ok" itself is passed on as the
                // orderCode. A null status takes the else branch.
                if (data.status != null && "ok".equals(data.status)) {
                    onPaySuccess(data.status);
                } else
                {
                    orderCodeListener.onOrderCode(data.ordercode);
                    if(PAY_TYPE_WECHAT.equals(payType))
                    {
                        payWithWechat(data);
                    }
                    else if(PAY_TYPE_ALIPAY.equals(payType))
                    {
                        payWithAlipay(data);
                    }
                }
            }

            @Override
            public void onFailure(ApiError error) {
                ToastUtils.show(activity, R.string.order_pay_failed);
                onPayFailed();
            }
        };
        if (PAY_TYPE_WECHAT.equals(payType)) {
            if(PAY_TYPE_QUESTION.equals(payScene)){
                WendaApi.request("tiwenpay", payCallback, token,targetId);
            }else if(PAY_TYPE_GUAKAI.equals(payScene)){
                WendaApi.request("userguakai", payCallback,token,targetId);
            }
        } else if (PAY_TYPE_ALIPAY.equals(payType)) {
            OrderApi.request("alido", payCallback, token, orderNo, orderExtra);
        } else if (PAY_TYPE_BALANCE.equals(payType)) {
            payWithBalance();
        }
    }

    private void payWithWechat(PayBean data) {
        // The whole PayBean is serialized with Gson and handed to PayManager as a single parameter
        // string.
        String params = (new com.google.gson.Gson()).toJson(data);
        PayManager.getInstance().pay(activity, params, new PayManager.PayActionListener() {
            @Override
            public void onSuccess() {
                ToastUtils.show(activity, R.string.order_pay_successed);
                onPaySuccess("");
            }

            @Override
            public void onError(int reason) {
                // Reasons 1 and 2 get their own messages and any other code gets a generic one.
                // Every case then reports failure.
                switch (reason) {
                    case 1:
                        ToastUtils.show(activity, R.string.order_pay_install_error);
                        break;
                    case 2:
                        ToastUtils.show(activity, R.string.order_pay_value_error);
                        break;
                    default:
                        ToastUtils.show(activity, R.string.order_pay_failed);
                        break;
                }
                onPayFailed();
            }

            @Override
            public void onCancel() {
                ToastUtils.show(activity, R.string.order_pay_cancel);
                onPayFailed();
            }
        });
    }

    private void payWithAlipay(PayBean data) {
        AliPay pay = new AliPay(activity, data.alistr, new AliPay.PayCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.show(activity, R.string.order_pay_successed);
                onPaySuccess("");
            }

            // A pending result is reported to the listener as success, shown with the processing
            // message instead of the success one.
            @Override
            public void onPending() {
                ToastUtils.show(activity, R.string.order_pay_dealing);
                onPaySuccess("");
            }

            @Override
            public void onFailure(int reason) {
                switch (reason) {
                    case 1:
                        ToastUtils.show(activity, R.string.order_pay_error1);
                        break;
                    case 2:
                        // Reason 2 hands off to startH5Pay and finishes the activity. The check
                        // below skips onPayFailed for it, so the listener hears nothing.
                        AliPay.startH5Pay(activity, orderNo, orderExtra);
                        activity.finish();
                        break;
                    case 3:
                        ToastUtils.show(activity, R.string.order_pay_error2);
                        break;
                    default:
                        ToastUtils.show(activity, R.string.order_pay_failed);
                        break;
                }
                if (reason != 2) {
                    onPayFailed();
                }
            }

            @Override
            public void onCancel() {
                ToastUtils.show(activity, R.string.order_pay_cancel);
                // Only this flow reports a cancel; cancelling in the PayManager flow reports
                // onPayFailed instead.
                onPayCancel();
            }
        });
        pay.pay();
    }

    private void payWithBalance() {
        balanceCallback = new BaseApiCallback<Void>(activity, "") {
            @Override
            public void onSuccess(Void data) {
                super.onSuccess(data);
                ToastUtils.show(activity, R.string.order_pay_successed);
                onPaySuccess("");
            }

            @Override
            public void onFailure(ApiError error) {
                super.onFailure(error);
                ToastUtils.show(activity, R.string.order_pay_failed);
                onPayFailed();
            }
        };
        String token = UserSession.getInstance().getToken(activity);
        OrderApi.request("balancedo", balanceCallback, token, orderNo, orderExtra);
    }

    private void onPaySuccess(String orderCode) {
        ToastUtils.show(activity, R.string.order_pay_successed);
        // orderCode is passed through unchanged: "ok" from the direct-status path and "" from each
        // client or balance flow.
        if (resultListener != null) resultListener.onPaySuccess(orderCode);
    }

    private void onPayCancel() {
        if (resultListener != null) resultListener.onPayCancel();
    }

    private void onPayFailed() {
        if (resultListener != null) resultListener.onPayFailed();
    }

    /**
     * Each completed path of pay calls at most one of these. The startH5Pay hand-off calls none.
     */
    public static interface PayResultListener {

        void onPaySuccess(String orderCode);

        void onPayCancel();

        void onPayFailed();
    }

    public static interface OrderCodeListener{
        void onOrderCode(String ordercode);
    }
}
