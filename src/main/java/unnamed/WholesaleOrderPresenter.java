/*
 * Places a wholesale order for a distribution product. The unit price arrives as a float extra and
 * the count defaults to 1; the shown total is price × count plus postage. submitOrder fills
 * WholeSaleParams with the receiver's address, name and phone, plus the product id, unit price,
 * count, postage, remark and pay method, then posts a "wholesale" request. On success, the order
 * code in PayBean.params starts a PayPresenter, and any payment outcome finishes the activity.
 */
package unnamed;

import android.app.Activity;

import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.UserApi;
import tv.v51.android.model.PayBean;
import tv.v51.android.model.ReceiveAddressBean;
import tv.v51.android.presenter.PayPresenter;

/**
 * 批发下单
 */
public class WholesaleOrderPresenter extends OrderPresenter {
    private String distributionProductId;
    private BaseApiCallback<PayBean> payCallback;
    private String postage;
    private float productPrice;
    private int productCount;

    public WholesaleOrderPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void loadIntentExtras() {
        distributionProductId = activity.getIntent().getStringExtra("distribution_product_id");
        // Read as a float extra rather than a string, defaulting to 0 when absent.
        productPrice = activity.getIntent().getFloatExtra("product_price", 0);
        productCount = activity.getIntent().getIntExtra("product_count", 1);
        postage = activity.getIntent().getStringExtra("postage");
        // For example, a price of 8.5 × 10 items = 85, and postage "12" gives a total of 97.
        updatePrices(productPrice * productCount, postage);
    }

    @Override
    public void submitOrder(final int payMethod, ReceiveAddressBean address) {
        String token = UserSession.getInstance().getToken(activity);
        payCallback = new BaseApiCallback<PayBean>(activity, R.string.ecosphere_create_submiting) {
            @Override
            public void onSuccess(PayBean payBean) {
                super.onSuccess(payBean);
                // The order code is taken from params, while the cart flow reads it from order.
                PayBean.OrderDetailBean orderDetailBean = payBean.params;
                presenter = new PayPresenter(activity, String.valueOf(payMethod),
                        orderDetailBean.ordercode, String.valueOf(totalPrice));
                presenter.setCallback(new PayPresenter.PayCallback() {
                    @Override
                    public void onSuccess() {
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
        };
        UserApi.WholeSaleParams wholesaleParams = new UserApi.WholeSaleParams();
        // Fields are read directly from address, so submitOrder needs a non-null receiving
        // address.
        wholesaleParams.address = address.address;
        wholesaleParams.receiver = address.name;
        wholesaleParams.tel = address.phone;
        wholesaleParams.cpid = distributionProductId;
        // The unit price is sent, not the total. For example, 8.5 is sent as "8.5" and the count
        // separately as "10".
        wholesaleParams.jine = String.valueOf(productPrice);
        wholesaleParams.num = String.valueOf(productCount);
        wholesaleParams.postage = postage;
        wholesaleParams.beizhu = remarkEdit.getText().toString();
        wholesaleParams.pay = String.valueOf(payMethod);
        UserApi.request("wholesale", payCallback, token, wholesaleParams);
    }
}
