/*
 * Checks out a set of cart items. Cart ids and prices come from the launching intent, and
 * submitOrder posts a "paycar" request. On success, the returned order code and the total price go
 * to a PayPresenter. Every payment outcome finishes the activity.
 */
package unnamed;

import android.app.Activity;

import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.SearchApi;
import tv.v51.android.model.PayBean;
import tv.v51.android.model.ReceiveAddressBean;
import tv.v51.android.presenter.PayPresenter;

/**
 * 购物车下单
 */
public class CartOrderPresenter extends OrderPresenter {
    private String cartIds;
    private BaseApiCallback<PayBean> payCallback;
    private PayBean payResult;

    public CartOrderPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void loadIntentExtras() {
        // All cart ids arrive as a single string and are sent to the server unchanged.
        cartIds = activity.getIntent().getStringExtra("cart_ids");
        String productPrice = activity.getIntent().getStringExtra("product_price");
        String postPrice = activity.getIntent().getStringExtra("postage");
        // The product price arrives as a string and is parsed here. Postage is passed raw so
        // updatePrices can show "0.00" when it is null.
        updatePrices(IntUtils.parseFloat(productPrice), postPrice);
    }

    @Override
    public void submitOrder(final int payMethod, ReceiveAddressBean receive) {
        final String token = UserSession.getInstance().getToken(activity);
        String remark = remarkEdit.getText().toString();
        payCallback = new BaseApiCallback<PayBean>(activity, R.string.ecosphere_create_submiting) {
            @Override
            public void onSuccess(PayBean payBean) {
                super.onSuccess(payBean);
                payResult = payBean;
                // super.onSuccess runs first. The PayBean is then kept in payResult and its order
                // starts payment.
                startPayment(payMethod, payResult);
            }
        };
        // Arguments go in the order token, cart ids, pay method as a string, and remark text.
        SearchApi.request("paycar", payCallback, token, cartIds, String.valueOf(payMethod), remark);
    }

    private void startPayment(int payMethod, PayBean payResult) {
        PayBean.OrderDetailBean orderDetailBean = payResult.order;
        // The amount is the totalPrice set by updatePrices, so loadIntentExtras must run before an
        // order is submitted or the amount stays 0.
        presenter = new PayPresenter(activity, String.valueOf(payMethod), orderDetailBean.ordercode, String.valueOf(totalPrice));
        presenter.setCallback(new PayPresenter.PayCallback() {
            @Override
            public void onSuccess() {
                // Success, cancel and failure all close the checkout screen the same way.
                activity.finish();
            }

            @Override
            public void onCancel2() {
                activity.finish();
            }

            @Override
            public void onFailure() {
                activity.finish();
            }
        });
        presenter.pay();
    }
}
