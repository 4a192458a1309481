// Stand-in for Alipay's com.alipay.sdk.app.PayTask (no registry serves the Alipay SDK): payment. No Alipay can be
// reached here, so every payment answers unpaid: the user cancelled (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

import unnamed.H5PayResult;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Answers in Alipay's result format: resultStatus={..};memo={..};result={..}.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    /**
     * No address is taken for an Alipay payment page here, so this answers "" (no order) and the page opens as it is.
     */
    public String fetchOrderInfoFromH5PayUrl(String url) {
        return "";
    }

    /**
     * Unpaid: the result has no page to return to.
     */
    public H5PayResult h5Pay(String orderInfo, boolean isShowPayLoading) {
        return new H5PayResult();
    }
}
