/*
 * Runs the checkout screen for an order: the user picks a delivery address and a pay method, and
 * both go to an order presenter that submits the order. One of three static start methods fills
 * the intent, and createPayer then chooses ProductOrderPresenter, CartOrderPresenter or
 * WholesaleOrderPresenter from the ids that are present. On create it starts two requests, one for
 * saved addresses and one for the balance, and their callbacks fill selectedAddress and myMoney.
 * onClick checks both values before calling submitOrder. The address picker started from onClick
 * returns through onActivityResult and replaces selectedAddress.
 */
package tv.v51.android.ui.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.SearchApi;
import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.CreditsExchangeResultBean;
import tv.v51.android.model.ReceiveAddressBean;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ApiError;
import unnamed.CartOrderPresenter;
import unnamed.DialogUtils;
import unnamed.IntUtils;
import unnamed.OrderPresenter;
import unnamed.ProductOrderPresenter;
import unnamed.UserSession;
import unnamed.ToastUtils;
import unnamed.ViewFinder;
import unnamed.WholesaleOrderPresenter;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_PRODUCT_ID = "product_id";
    public static final String EXTRA_WAIGUAN = "waiguan";
    public static final String EXTRA_SPEC = "spec";
    public static final String EXTRA_PRODUCT_PRICE = "product_price";
    public static final String EXTRA_PRODUCT_COUNT = "product_count";
    public static final String EXTRA_POSTAGE = "postage";
    public static final String EXTRA_CART_IDS = "cart_ids";
    public static final String EXTRA_DISTRIBUTION_PRODUCT_ID = "distribution_product_id";
    /**
     * Request code for the address picker; onActivityResult accepts a result only when it carries
     * this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_ADDRESS = 0x0B;


    private View layoutAddressEmpty;
    private View layoutAddress;
    private TextView tvReceiver;
    private TextView tvReceiverPhone;
    private TextView tvReceiveAddress;

    private RadioButton rbAlipay;
    private RadioButton rbWepay;
    private RadioButton rbMypay;
    private TextView tvMyMoney;

    /**
     * Balance from the credits request, parsed from its money text. It stays 0 until that request
     * succeeds, so paying by balance is refused for any positive total until then.
     */
    private float myMoney;

    /**
     * Address the order ships to. It is null until the address list or the picker supplies one,
     * and paying is refused while it is null.
     */
    private ReceiveAddressBean selectedAddress;

    /**
     * Chosen once in createPayer from the launch extras; onClick asks it for the total price and
     * hands it the pay type and the address.
     */
    private OrderPresenter payer;

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    /**
     * Opens checkout for one product. CLEAR_TOP finishes the activities above an OrderActivity
     * already in the task instead of stacking another copy. NEW_TASK is added because the platform
     * requires it when an activity is started from a context that is not an Activity.
     */
    public static void start(Context context, String productId, String productPrice, int productCount, String postage, String waiguan, String spec) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_PRODUCT_ID, productId);
        intent.putExtra(EXTRA_PRODUCT_PRICE, productPrice);
        intent.putExtra(EXTRA_PRODUCT_COUNT, productCount);
        intent.putExtra(EXTRA_POSTAGE, postage);
        intent.putExtra(EXTRA_WAIGUAN, waiguan);
        intent.putExtra(EXTRA_SPEC, spec);
        context.startActivity(intent);
    }

    /**
     * Opens checkout for cart items. The cart ids string is what makes createPayer pick
     * CartOrderPresenter, and no product count is passed.
     */
    public static void startFromCart(Context context, String cartIds, String productPrice, String postage, String waiguan, String spec) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_CART_IDS, cartIds);
        intent.putExtra(EXTRA_PRODUCT_PRICE, productPrice);
        intent.putExtra(EXTRA_POSTAGE, postage);
        intent.putExtra(EXTRA_WAIGUAN, waiguan);
        intent.putExtra(EXTRA_SPEC, spec);
        context.startActivity(intent);
    }

    /**
     * Opens checkout for a distribution product without the waiguan or spec extras. The price goes
     * in as a float here, while the other two starters pass it as a String. Neither a product id
     * nor cart ids is set, so createPayer picks WholesaleOrderPresenter for this launch.
     */
    public static void startDistribution(Context context, String distributionProductId, float productPrice, int productCount, String postage) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_DISTRIBUTION_PRODUCT_ID, distributionProductId);
        intent.putExtra(EXTRA_PRODUCT_PRICE, productPrice);
        intent.putExtra(EXTRA_PRODUCT_COUNT, productCount);
        intent.putExtra(EXTRA_POSTAGE, postage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up before any request starts because the address and credits callbacks
        // write straight into these fields.
        presenter.showBackTitleRes(R.string.order_title);
        layoutAddressEmpty = ViewFinder.find(this, R.id.tv_order_input_receive_address);
        layoutAddress = ViewFinder.find(this, R.id.rl_order_receive_address);
        tvReceiver = ViewFinder.find(layoutAddress, R.id.tv_order_receiver);
        tvReceiverPhone = ViewFinder.find(layoutAddress, R.id.tv_order_receiver_phone);
        tvReceiveAddress = ViewFinder.find(layoutAddress, R.id.tv_order_receive_address);
        rbAlipay = ViewFinder.find(this, R.id.rb_order_alipay_way);
        rbWepay = ViewFinder.find(this, R.id.rb_order_wepay_way);
        rbMypay = ViewFinder.find(this, R.id.rb_order_mypay_way);
        tvMyMoney = ViewFinder.find(this, R.id.tv_order_my_money);

        rbAlipay.setOnClickListener(this);
        rbWepay.setOnClickListener(this);
        rbMypay.setOnClickListener(this);
        // Alipay starts checked. onClick keeps the three pay buttons exclusive by unchecking the
        // other two on each click.
        rbAlipay.setChecked(true);
        rbWepay.setChecked(false);
        rbMypay.setChecked(false);
        layoutAddressEmpty.setOnClickListener(this);
        layoutAddress.setOnClickListener(this);
        ViewFinder.find(this, R.id.tv_order_pay).setOnClickListener(this);

        // Until an address is known, the prompt row shows and the detail row is hidden. Tapping
        // either row opens the address picker.
        layoutAddressEmpty.setVisibility(View.VISIBLE);
        layoutAddress.setVisibility(View.GONE);

        // Both requests reply asynchronously, so selectedAddress and myMoney may still be null and
        // 0 when the user first taps pay.
        loadAddresses();
        loadCredits();

        // Created last, after the views are set up; onClick needs payer only once pay is tapped.
        createPayer();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    /**
     * A non-empty product id wins over cart ids. When both are empty, the wholesale presenter is
     * the fallback, which covers startDistribution.
     */
    private void createPayer() {
        String productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
        String cartIds = getIntent().getStringExtra(EXTRA_CART_IDS);
        if (!TextUtils.isEmpty(productId)) {
            payer = new ProductOrderPresenter(this);
        } else if (!TextUtils.isEmpty(cartIds)) {
            payer = new CartOrderPresenter(this);
        } else {
            payer = new WholesaleOrderPresenter(this);
        }
        // Hands the intent extras to the chosen presenter right after it is built.
        payer.loadIntentExtras();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_order_input_receive_address ||
                v.getId() == R.id.rl_order_receive_address) {
            InputReceiveAddressActivity.startInputReceiveAddress(this, REQUEST_CODE_ADDRESS, selectedAddress);
        } else if (v.getId() == R.id.tv_order_pay) {
            // Checks run in order: a missing address is reported first, then a balance shortfall,
            // and only then is the order submitted.
            if (selectedAddress == null) {
                ToastUtils.showShort(this, R.string.order_input_receive_address);
            } else if (rbMypay.isChecked() && myMoney < payer.getTotalPrice()) {
                ToastUtils.showInsufficientBalance(this);
            } else {
                payer.submitOrder(getPayType(), selectedAddress);
            }
        } else if (v.getId() == R.id.rb_order_alipay_way) {
            // Clicking a radio button checks it, and these branches clear the other two so exactly
            // one stays checked.
            rbWepay.setChecked(false);
            rbMypay.setChecked(false);
        } else if (v.getId() == R.id.rb_order_wepay_way) {
            rbAlipay.setChecked(false);
            rbMypay.setChecked(false);
        } else if (v.getId() == R.id.rb_order_mypay_way) {
            rbAlipay.setChecked(false);
            rbWepay.setChecked(false);
        }
    }

    private void showSelectedAddress() {
        // Needs selectedAddress to be non-null, and callers set it before calling. Name and
        // address go through format strings, while the phone is shown as is.
        tvReceiver.setText(getString(R.string.order_receiver, selectedAddress.name));
        tvReceiverPhone.setText(selectedAddress.phone);
        tvReceiveAddress.setText(getString(R.string.order_address, selectedAddress.address));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current address and the rows untouched. On success, the
        // address comes from the receive_address extra.
        if (requestCode == REQUEST_CODE_ADDRESS && resultCode == RESULT_OK) {
            selectedAddress = data.getParcelableExtra("receive_address");
            layoutAddressEmpty.setVisibility(View.GONE);
            layoutAddress.setVisibility(View.VISIBLE);
            showSelectedAddress();
        }
    }

    /**
     * Switches to the detail row and fills it; the address-list callback calls this once it has
     * set selectedAddress.
     */
    private void refreshAddressView() {
        layoutAddressEmpty.setVisibility(View.GONE);
        layoutAddress.setVisibility(View.VISIBLE);
        showSelectedAddress();
    }

    /**
     * Chooses a starting address from the saved list. It fills selectedAddress only while that is
     * still null, so an address already chosen in the picker is kept. A null or empty list leaves
     * the prompt row showing.
     */
    private BaseApiCallback<List<ReceiveAddressBean>> addressCallback =
            new BaseApiCallback<List<ReceiveAddressBean>>(this, "") {
                @Override
                public void onSuccess(List<ReceiveAddressBean> result) {
                    super.onSuccess(result);
                    if (result == null || result.isEmpty()) {
                        return;
                    }

                    for (ReceiveAddressBean bean : result) {
                        // If none was chosen yet, the first address whose isDefault is "1" wins;
                        // otherwise the first address is used.
                        if (selectedAddress == null && "1".equals(bean.isDefault)) {
                            selectedAddress = bean;
                            refreshAddressView();
                            return;
                        }
                    }

                    if (selectedAddress == null) {
                        selectedAddress = result.get(0);
                        refreshAddressView();
                    }
                }

                @Override
                public void onFailure(ApiError error) {
                    // A 400 reply only closes the progress dialog and leaves the prompt row
                    // showing; other errors go to the base callback handling.
                    if (error.code != 400) {
                        super.onFailure(error);
                    } else {
                        DialogUtils.dismissProgress(progressDialog);
                    }
                }
            };

    private BaseApiCallback<CreditsExchangeResultBean> creditsCallback =
            new BaseApiCallback<CreditsExchangeResultBean>(this, "") {
                @Override
                public void onSuccess(CreditsExchangeResultBean result) {
                    super.onSuccess(result);
                    // The raw money text is shown as is, or 0.00 when it is null, while myMoney
                    // keeps its float value for the pay check.
                    myMoney = IntUtils.parseFloat(result.money);
                    tvMyMoney.setText(result.money == null ? "0.00" : result.money);
                }
            };

    /**
     * Both loaders send the current user's token, and the results arrive in the callbacks above.
     */
    private void loadAddresses() {
        String token = UserSession.getInstance().getToken(this);
        SearchApi.request("getaddress", addressCallback, token);
    }

    private void loadCredits() {
        String token = UserSession.getInstance().getToken(this);
        UserApi.request("creditsExchange", creditsCallback, token, 0);
    }

    /**
     * Maps the checked button to the pay type code sent with the order: Alipay gives 1 and rbWepay
     * gives 3. Any other state gives 4, which covers rbMypay being checked.
     */
    private int getPayType() {
        return rbAlipay.isChecked() ? 1 : (rbWepay.isChecked() ? 3 : 4);
    }
}
