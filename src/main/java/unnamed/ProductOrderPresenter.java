/*
 * Orders a single product. loadIntentExtras reads the id, look, spec, count and unit price from
 * the intent and shows count × price plus postage. submitOrder sends those values with the remark
 * as a "payorder" request. When the result list is non-empty, the first PayBean's order code
 * starts payment of totalPrice, and any payment outcome finishes the activity.
 */
package unnamed;

import android.app.Activity;

import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.SearchApi;
import tv.v51.android.model.PayBean;
import tv.v51.android.model.ReceiveAddressBean;
import tv.v51.android.presenter.PayPresenter;

/**
 * 商品下单
 */
public class ProductOrderPresenter extends OrderPresenter {
    private String productId;
    private int productCount;
    private BaseApiCallback<List<PayBean>> payCallback;
    /**
     * The empty default is replaced by null if the "waiguan" extra is absent, because
     * getStringExtra returns null for a missing key. The same applies to spec.
     */
    private String lookSpec = "";

    public ProductOrderPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void loadIntentExtras() {
        productId = activity.getIntent().getStringExtra("product_id");
        lookSpec = activity.getIntent().getStringExtra("waiguan");
        spec = activity.getIntent().getStringExtra("spec");
        // A missing count extra is treated as one item.
        productCount = activity.getIntent().getIntExtra("product_count", 1);
        String productPrice = activity.getIntent().getStringExtra("product_price");
        String postPrice = activity.getIntent().getStringExtra("postage");
        // The unit price is multiplied by the count before postage is added. For example, "12.50"
        // × 3 = 37.5, and with postage "6" the total is 43.5.
        updatePrices(IntUtils.parseFloat(productPrice) * productCount, postPrice);
    }

    private String spec = "";

    @Override
    public void submitOrder(final int payMethod, ReceiveAddressBean address) {
        String token = UserSession.getInstance().getToken(activity);
        SearchApi.PayOrderParams payOrderParams = new SearchApi.PayOrderParams();
        payOrderParams.token = token;
        payOrderParams.id = productId;
        // Look, spec and count come from intent extras, while the remark is read from the field at
        // submit time.
        payOrderParams.num = productCount;
        payOrderParams.beizhu = remarkEdit.getText().toString();
        payOrderParams.pay = String.valueOf(payMethod);
        payOrderParams.waiguan = lookSpec;
        payOrderParams.spec = spec;
        payCallback = new BaseApiCallback<List<PayBean>>(activity, R.string.ecosphere_create_submiting) {
            @Override
            public void onSuccess(List<PayBean> payBeans) {
                super.onSuccess(payBeans);
                // A null or empty result ends after super.onSuccess without starting a payment or
                // closing the screen.
                if (payBeans != null && payBeans.size() > 0) {
                    PayBean payBean = payBeans.get(0);
                    presenter = new PayPresenter(activity, String.valueOf(payMethod),
                            payBean.ordercode, String.valueOf(totalPrice));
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
                    // As in the other checkout flows, every payment outcome closes the activity.
                    presenter.pay();
                }
            }
        };
        SearchApi.request("payorder", payCallback, payOrderParams);
    }


}
