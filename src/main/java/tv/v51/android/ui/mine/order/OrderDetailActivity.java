/*
 * Loads one order by id and fills a detail screen with its status, number, amount, date, courier,
 * products, buyer, seller and price breakdown. The screen shows a loading state first. Then the
 * wholesale or regular order endpoint is called, based on a boolean passed in the launching
 * intent. On success the response is stored in orderBean and four bind methods run in order, each
 * reading orderBean. Failures switch to an empty or error state instead.
 */
package tv.v51.android.ui.mine.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.Locale;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.OrderDetailBean;
import tv.v51.android.model.OrderDetailBean.ProductBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.CommonLayout;

import unnamed.ApiError;
import unnamed.ConvertUtil;
import unnamed.ImageManager;
import unnamed.ImageUrlBuilder;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * Intent extra keys written by start and read back in onCreate.
     */
    private static final String ORDER_ID_EXTRA = "order_id";
    private static final String IS_WHOLESALE_EXTRA = "is_wholesale";

    private CommonLayout commonLayout;

    private TextView statusView;
    private TextView numberView;
    private TextView moneyView;
    private TextView dateView;
    private TextView expressCompanyView;
    private TextView expressNumberView;

    private ViewGroup productContainer;
    private ViewGroup remarkContainer;
    private TextView remarkView;
    private TextView userNameView;
    private TextView userPhoneView;
    private TextView userAddressView;
    private TextView sellerNameView;
    private TextView productTotalPriceView;
    private TextView postageView;
    private TextView totalPriceView;

    private String orderId;
    /**
     * Null until the request succeeds. All bind methods read it, so they must only run from the
     * success callback.
     */
    private OrderDetailBean orderBean;
    /**
     * 如果是批发商的订单，这个值为{@code true}, 需要的API接口会不同
     */
    public boolean isWholesale;
    private ApiCallback<OrderDetailBean> orderCallback;

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    /**
     * @param isWholesale 如果是批发商的订单，这个值为{@code true}, 需要的API接口会不同
     */
    public static void start(Context context, String orderId, boolean isWholesale) {
        Intent starter = new Intent(context, OrderDetailActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.putExtra(ORDER_ID_EXTRA, orderId);
        starter.putExtra(IS_WHOLESALE_EXTRA, isWholesale);
        context.startActivity(starter);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter.showBackTitleRes(R.string.mine_order_detail_cat);
        // Instantiate views
        commonLayout = ViewFinder.find(this, R.id.common_layout);
        statusView = ViewFinder.find(this, R.id.tv_order_detail_status);
        numberView = ViewFinder.find(this, R.id.tv_order_detail_number);
        moneyView = ViewFinder.find(this, R.id.tv_order_detail_money);
        dateView = ViewFinder.find(this, R.id.tv_order_detail_date);
        expressCompanyView = ViewFinder.find(this, R.id.tv_order_express_company);
        expressNumberView = ViewFinder.find(this, R.id.tv_order_express_number);
        productContainer = ViewFinder.find(this, R.id.ll_order_detail_product_detail);
        remarkContainer = ViewFinder.find(this, R.id.ll_order_detail_remark);
        remarkView = ViewFinder.find(this, R.id.tv_order_detail_remark);
        userNameView = ViewFinder.find(this, R.id.tv_order_detail_user_name);
        userPhoneView = ViewFinder.find(this, R.id.tv_order_detail_user_phone);
        userAddressView = ViewFinder.find(this, R.id.tv_order_detail_user_address);
        sellerNameView = ViewFinder.find(this, R.id.tv_order_detail_seller_name);
        productTotalPriceView = ViewFinder.find(this, R.id.tv_order_detail_product_total_price);
        postageView = ViewFinder.find(this, R.id.tv_order_detail_postage);
        totalPriceView = ViewFinder.find(this, R.id.tv_order_detail_total_price);

        // Get Order Extras
        orderId = getIntent().getStringExtra(ORDER_ID_EXTRA);
        // A missing extra defaults to false, which selects the regular order endpoint.
        isWholesale = getIntent().getBooleanExtra(IS_WHOLESALE_EXTRA, false);

        commonLayout.showLoading();
        loadOrder();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    private void loadOrder() {
        // The callback replaces the loading state. Success binds everything and then shows the
        // content. A failure with code 400 shows the server's message as a toast plus the empty
        // view. Any other failure shows the generic error view.
        orderCallback = new ApiCallback<OrderDetailBean>() {
            @Override
            public void onSuccess(OrderDetailBean response) {
                orderBean = response;

                bindOrderInfo();
                bindProducts();
                bindUserInfo();
                bindPrices();

                commonLayout.showContent();
            }

            @Override
            public void onFailure(ApiError error) {
                if (error.code == 400) {
                    ToastUtils.showMessage(OrderDetailActivity.this, error.message);
                    commonLayout.showEmpty();
                } else {
                    commonLayout.showError();
                }
            }
        };

        String token = UserSession.getInstance().getToken(this);
        // Both endpoints take the same arguments, the session token and the order id, and report
        // to the same callback.
        if (isWholesale) {
            UserApi.request("pifaorderinfo", orderCallback, token, orderId);
        } else {
            UserApi.request("orderinfo", orderCallback, token, orderId);
        }
    }

    private void bindOrderInfo() {
        String orderStr;
        // Maps the success code to a status label: null or "0" means unpaid, "1" paid, "2" sent.
        // Any other value, including unknown codes, counts as finished.
        if (orderBean.orderinfo.success == null || "0".equals(orderBean.orderinfo.success)) {
            orderStr = getString(R.string.mine_order_detail_status_unpay);
        } else if ("1".equals(orderBean.orderinfo.success)) {
            orderStr = getString(R.string.mine_order_detail_status_payed);
        } else if ("2".equals(orderBean.orderinfo.success)) {
            orderStr = getString(R.string.mine_order_detail_status_sended);
        } else {
            orderStr = getString(R.string.mine_order_detail_status_finish);
        }
        SpannableString statusStr = new SpannableString(getString(R.string.mine_order_detail_status, orderStr));
        int orderStatusTextColor = ContextCompat.getColor(this, R.color.red_e84064);
        // Colours only the last orderStr.length() characters in red. This relies on the format
        // resource putting the status label at the very end of the text.
        statusStr.setSpan(new ForegroundColorSpan(orderStatusTextColor),
                statusStr.length() - orderStr.length(), statusStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        statusView.setText(statusStr);

        String orderNumberStr = getString(R.string.mine_order_detail_number, orderBean.orderinfo.ordercode);
        // Greys the trailing order code. The offset is the full text length minus the code length,
        // so the code must end the formatted text.
        setGreyText(numberView, orderNumberStr, orderNumberStr.length() - orderBean.orderinfo.ordercode.length(), orderNumberStr.length());

        String orderMoneyStr = getString(R.string.mine_order_detail_money, orderBean.countmoney);
        // The extra -1 widens the grey span one character to the left, so the character just
        // before the amount is greyed as well.
        setGreyText(moneyView, orderMoneyStr, orderMoneyStr.length() - orderBean.countmoney.length() - 1, orderMoneyStr.length());

        // creat_time holds seconds, so it is multiplied by 1000 to get milliseconds. For example,
        // 1500000000 becomes 1500000000000 before formatting.
        long dateL = ConvertUtil.toLong(orderBean.orderinfo.creat_time);
        String date = ConvertUtil.formatDate(dateL * 1000);
        String orderDetailDateStr = getString(R.string.mine_order_detail_date, date);
        setGreyText(dateView, orderDetailDateStr, orderDetailDateStr.length() - date.length(), orderDetailDateStr.length());

        // The courier company and tracking number lines are each hidden when their value is null
        // or empty.
        if (!TextUtils.isEmpty(orderBean.orderinfo.kaidicompay)) {
            String orderKuaidiStr = getString(R.string.mine_order_detail_express_company, orderBean.orderinfo.kaidicompay);
            setGreyText(expressCompanyView, orderKuaidiStr, orderKuaidiStr.length() - orderBean.orderinfo.kaidicompay.length(), orderKuaidiStr.length());
        } else {
            expressCompanyView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(orderBean.orderinfo.kuaidicode)) {
            String orderKuaidiStr = getString(R.string.mine_order_detail_express_number, orderBean.orderinfo.kuaidicode);
            setGreyText(expressNumberView, orderKuaidiStr, orderKuaidiStr.length() - orderBean.orderinfo.kuaidicode.length(), orderKuaidiStr.length());
        } else {
            expressNumberView.setVisibility(View.GONE);
        }
    }

    /**
     * Greys the characters from start up to but not including end. The rest of the text keeps the
     * view's own colour.
     */
    private void setGreyText(TextView view, String str, int start, int end) {
        SpannableString spannableString = new SpannableString(str);
        int color = ContextCompat.getColor(this, R.color.grey_999999);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannableString);
    }

    private void bindProducts() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Without child items, one product row is built from orderinfo's own fields. Otherwise one
        // row is added for each child item. Rows are appended to the container, which is not
        // cleared here.
        if (orderBean.orderinfo.childinfo == null || orderBean.orderinfo.childinfo.isEmpty()) {
            View productItem = inflater.inflate(R.layout.section_order_detail_product, productContainer, false);
            ImageView productAvatarView = ViewFinder.findInView(productItem, R.id.iv_product_avatar);
            TextView productNameView = ViewFinder.findInView(productItem, R.id.tv_product_name);
            TextView productPriceView = ViewFinder.findInView(productItem, R.id.tv_product_price);
            TextView productLookView = ViewFinder.findInView(productItem, R.id.tv_product_look);
            TextView productSpecView = ViewFinder.findInView(productItem, R.id.tv_product_spec);

            ImageManager.getInstance().loadImage(productAvatarView,
                    ImageUrlBuilder.build(orderBean.orderinfo.proimg));

            // Writes the shop name into orderBean itself, so any later reader of proname also sees
            // the fallback.
            if (orderBean.orderinfo.proname == null) {// proname 为 null时设置 shopname
                orderBean.orderinfo.proname = orderBean.orderinfo.shopname;
            }
            productNameView.setText(getString(R.string.mine_order_detail_product_name, orderBean.orderinfo.proname));
            String price = getString(R.string.common_money, orderBean.orderinfo.price);
            productPriceView.setText(getString(R.string.mine_order_detail_product_price, price));
            if (!TextUtils.isEmpty(orderBean.orderinfo.waiguan)) {
                productLookView.setVisibility(View.VISIBLE);
                productLookView.setText(getString(R.string.mine_order_detail_product_look,
                        orderBean.orderinfo.waiguan));
            } else {
                productLookView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(orderBean.orderinfo.spec)) {
                productSpecView.setVisibility(View.VISIBLE);
                productSpecView.setText(getString(R.string.mine_order_detail_product_spec,
                        orderBean.orderinfo.spec));
            } else {
                productSpecView.setVisibility(View.GONE);
            }
            productContainer.addView(productItem);
        } else {
            for (ProductBean product : orderBean.orderinfo.childinfo) {
                View productItem = inflater.inflate(R.layout.section_order_detail_product, productContainer, false);
                ImageView productAvatarView = ViewFinder.findInView(productItem, R.id.iv_product_avatar);
                TextView productNameView = ViewFinder.findInView(productItem, R.id.tv_product_name);
                TextView productPriceView = ViewFinder.findInView(productItem, R.id.tv_product_price);
                TextView productLookView = ViewFinder.findInView(productItem, R.id.tv_product_look);
                TextView productSpecView = ViewFinder.findInView(productItem, R.id.tv_product_spec);

                ImageManager.getInstance().loadImage(productAvatarView,
                        ImageUrlBuilder.build(product.proimg));

                productNameView.setText(getString(R.string.mine_order_detail_product_name,
                        product.proname));
                String price = getString(R.string.common_money, product.price);
                productPriceView.setText(getString(R.string.mine_order_detail_product_price, price));
                if (!TextUtils.isEmpty(product.waiguan)) {
                    productLookView.setVisibility(View.VISIBLE);
                    productLookView.setText(getString(R.string.mine_order_detail_product_look,
                            product.waiguan));
                } else {
                    productLookView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(product.spec)) {
                    productSpecView.setVisibility(View.VISIBLE);
                    productSpecView.setText(getString(R.string.mine_order_detail_product_spec,
                            product.spec));
                } else {
                    productSpecView.setVisibility(View.GONE);
                }
                productContainer.addView(productItem);
            }
        }
    }

    private void bindUserInfo() {
        //Remark
        if (TextUtils.isEmpty(orderBean.orderinfo.beizhu)) {
            remarkContainer.setVisibility(View.GONE);
        } else {
            remarkView.setText(orderBean.orderinfo.beizhu);
        }

        userNameView.setText(getString(R.string.mine_order_detail_user_name,
                orderBean.orderinfo.receiver));
        userPhoneView.setText(getString(R.string.mine_order_detail_user_phone,
                orderBean.orderinfo.tel));
        userAddressView.setText(getString(R.string.mine_order_detail_user_address,
                orderBean.orderinfo.address));
        // The seller name comes from useinfo, not from orderinfo.
        sellerNameView.setText(getString(R.string.mine_order_detail_seller_name,
                orderBean.useinfo.shop_name));
    }

    private void bindPrices() {
        // The goods subtotal is derived as the order total minus postage. For example, countmoney
        // "105.00" with child postages "3" and "2" gives postage 5.00 and a subtotal of 100.00.
        float countMoney = ConvertUtil.toFloat(orderBean.countmoney);
        float postage = 0;
        // A null or empty childinfo uses orderinfo.postage, matching the single row built from
        // orderinfo.
        if (orderBean.orderinfo.childinfo == null || orderBean.orderinfo.childinfo.isEmpty()) {// childinfo 为空时用orderinfo的postage
            postage = ConvertUtil.toFloat(orderBean.orderinfo.postage);
        } else {
            for (ProductBean product : orderBean.orderinfo.childinfo) {
                postage += ConvertUtil.toFloat(product.postage);
            }
        }
        float productTotalPrice = countMoney - postage;
        productTotalPriceView.setText(getString(R.string.mine_order_detail_product_total_price,
                String.format(Locale.ENGLISH, "%.2f", productTotalPrice)));
        postageView.setText(getString(R.string.mine_order_detail_postage,
                String.format(Locale.ENGLISH, "%.2f", postage)));
        // The grand total shows countmoney as the server sent it, not recomputed from the subtotal
        // and postage.
        totalPriceView.setText(getString(R.string.mine_order_detail_total_price, orderBean.countmoney));
    }
}
