/*
 * Runs an Alipay app payment and reports its outcome through PayCallback, or opens the H5 pay page
 * instead. pay() calls PayTask.pay on a new thread, parses the returned string with PayResult, and
 * posts exactly one callback method back through a Handler made on the caller's thread. startH5Pay
 * builds the server pay-page URL and launches AliH5PayActivity with it.
 */
package tv.v51.android.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Locale;

import unnamed.ApiClient;
import wxc.android.logwriter.L;

public class AliPay {


    /**
     * The CODE_ constants are the values passed to PayCallback.onFailure: an empty SDK result,
     * status 4000, status 6002, and any other unmatched status, in that order.
     */
    public static final int CODE_EMPTY_RESULT = 1;

    public static final int CODE_ORDER_FAILED = 2;

    public static final int CODE_NETWORK_ERROR = 3;

    public static final int CODE_UNKNOWN_RESULT = 4;

    /**
     * When the callback is non-null, each pay() call ends in exactly one of these methods, run on
     * the thread that called pay().
     */
    public interface PayCallback {
        void onSuccess();

        void onFailure(int errorCode);

        void onPending();

        void onCancel();
    }

    private Context appContext;

    private String orderInfo;

    private PayCallback callback;

    private PayTask payTask;

    public AliPay(Context context, String orderInfo, PayCallback callback) {
        this.appContext = context.getApplicationContext();
        this.orderInfo = orderInfo;
        this.callback = callback;

        // The context must be an Activity, since it is cast here; a non-Activity context throws
        // ClassCastException when AliPay is built.
        payTask = new PayTask((Activity) context);
    }

    public void pay() {

        // The Handler binds to the calling thread's Looper, so pay() must be called from a thread
        // that has one, usually the main thread; all callbacks are posted there.
        final Handler handler = new Handler();

        new Thread(new Runnable() {

            @Override
            public void run() {

                L.e(orderInfo);

                // 调用支付接口，获取支付结果
                String result = payTask.pay(orderInfo, true);

                // 处理支付结果结果
                L.e("alipay result: " + result);

                // A null SDK result skips parsing and is reported as CODE_EMPTY_RESULT.
                if (result == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(CODE_EMPTY_RESULT);
                            }
                        }
                    });
                } else {
                    final PayResult payResult = new PayResult(result);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (callback != null) {
                                // Statuses map as follows: 9000 to success, 8000 to pending, 6001
                                // to cancel, 6002 to a network error, and 4000 to an order
                                // failure. Any other value, such as 5000, becomes
                                // CODE_UNKNOWN_RESULT.
                                String resultStatus = payResult.getResultStatus();

                                // 判断resultStatus 为9000则代表支付成功
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    callback.onSuccess();
                                }
                                // 判断resultStatus 为非“9000”则代表可能支付失败
                                // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                                else if (TextUtils.equals(resultStatus, "8000")) {
                                    callback.onPending();
                                }
                                else if (TextUtils.equals(resultStatus, "6001")) {
                                    callback.onCancel();
                                }
                                else if (TextUtils.equals(resultStatus, "6002")) {
                                    callback.onFailure(CODE_NETWORK_ERROR);
                                }
                                else if (TextUtils.equals(resultStatus, "4000")) {
                                    callback.onFailure(CODE_ORDER_FAILED);
                                }
                                else {
                                    callback.onFailure(CODE_UNKNOWN_RESULT);
                                }
                            }
                        }
                    });
                }
            }
        })
                .start();
    }

    /**
     * Launches the H5 pay page for an order. It always adds NEW_TASK, so any context can call it.
     */
    public static void startH5Pay(Context context, String orderCode, String price) {
        // Build intent
        Intent intent = new Intent(context, AliH5PayActivity.class);
        Bundle bundle = new Bundle();
        // For example, orderCode "A1" with price "9.90" gives the base URL followed by
        // "order.php?action=alih&ordercode=A1&total_fee=9.90".
        bundle.putString("url", String.format(Locale.ENGLISH,
                ApiClient.getBaseUrl() + "order.php?action=alih&ordercode=%s&total_fee=%s",
                orderCode, price));
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
