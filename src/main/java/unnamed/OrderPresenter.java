/*
 * Base for the checkout screens. The constructor looks up the price, total and remark views in the
 * activity. Subclasses read their intent extras in loadIntentExtras and pass prices to
 * updatePrices, which shows them and fixes totalPrice. Later, submitOrder in each subclass sends
 * the request using the remark text, then starts a PayPresenter with totalPrice and keeps it in
 * presenter.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.Locale;

import tv.v51.android.model.ReceiveAddressBean;
import tv.v51.android.presenter.PayPresenter;

/**
 * 订单提交
 */
public abstract class OrderPresenter {
    protected Activity activity;
    protected TextView productPriceView;
    protected TextView postPriceView;
    protected TextView totalPriceView;
    protected EditText remarkEdit;
    /**
     * Product price plus parsed postage. It is assigned only in updatePrices, so it stays 0 until
     * that runs.
     */
    protected float totalPrice;
    protected PayPresenter presenter;
    protected ReceiveAddressBean address;

    public OrderPresenter(Activity activity) {
        this.activity = activity;
        productPriceView = ViewFinder.findView(activity, R.id.tv_order_product_price);
        postPriceView = ViewFinder.findView(activity, R.id.tv_order_post_price);
        remarkEdit = ViewFinder.findView(activity, R.id.et_order_remark);
        totalPriceView = ViewFinder.findView(activity, R.id.tv_order_total_price);
    }

    /**
     * The product price is shown with two decimals in the English locale, so the separator is
     * always a dot. The postage text is shown as given, or "0.00" when null. For example, 19.9 and
     * "5" display as "19.90" and "5", and the total becomes 24.9.
     */
    protected void updatePrices(float productPrice, String postPrice) {
        setProductPriceText(String.format(Locale.ENGLISH, "%.2f", productPrice));
        postPriceView.setText(activity.getString(R.string.product_detail_post_price, postPrice == null ? "0.00" : postPrice));
        totalPrice = productPrice + IntUtils.parseFloat(postPrice);
        this.totalPriceView.setText(IntUtils.formatPrice(activity, totalPrice));
    }

    private void setProductPriceText(String price) {
        String productPrice = activity.getString(R.string.order_product_price, price);
        SpannableString spannableString = new SpannableString(productPrice);
        // Colours everything from the first ￥ to the end of the string. The formatted resource
        // must contain ￥, since indexOf would return -1 and setSpan rejects a negative start.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.red_e84064)), productPrice.indexOf("￥"), productPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        productPriceView.setText(spannableString);
    }


    public abstract void loadIntentExtras();

    public abstract void submitOrder(int payMethod, ReceiveAddressBean address);

    /**
     * Returns the value from the last updatePrices call, or 0 if it has not run.
     */
    public float getTotalPrice() {
        return totalPrice;
    }
}
