/*
 * Runs the withdrawal screen. It shows the balance passed in by start, lets the user pick one
 * bound payout account among Alipay, UnionPay and WeChat, and submits an amount to the server. On
 * creation it resets each account section to its unbound look, then calls loadBindInfo, whose
 * callback writes into those views, so the view setup has to come first. Bindings made later come
 * back through onActivityResult for Alipay and UnionPay, and through Umeng authorization followed
 * by a server call for WeChat. The three bound flags decide which radio a tap may select, and
 * getPayType turns the checked radio into the code sent with the withdrawal.
 */
package tv.v51.android.ui.mine.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.torrorio.android.R;
import com.torrorio.android.wxapi.WxLoginEvent;
import com.torrorio.android.wxapi.WxApiHelper;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.ErrorToaster;
import tv.v51.android.api.SearchApi;
import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.CashBindInfoBean;
import tv.v51.android.model.StringResultBean;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ApiError;
import unnamed.DialogUtils;
import unnamed.IntUtils;
import unnamed.ShareMedia;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * 资金提现入口
 */
public class MoneyCashActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes handed to the binding screens; onActivityResult matches on them to tell an
     * Alipay result from a UnionPay one.
     */
    public static final int bindAlipayRequest = 11;
    public static final int bindUnionPayRequest = 12;

    /**
     * Intent extra key shared by start and onCreate for the withdrawable balance.
     */
    private static final String remainMoneyExtra = "remain_money";

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    /**
     * Upper limit for the amount input, read once in onCreate; it is 0 when the extra is missing,
     * which caps any typed amount at 0.
     */
    private float remainMoney;

    // 支付宝部分
    private TextView alipayHint;
    private TextView alipayAccountName;
    private TextView alipayAccountView;
    private RadioButton alipayRadio;
    /**
     * Set only by showAlipayAccount; until then the click handler leaves the selection alone for
     * the Alipay radio and its frame, and the same holds for unionPayBound below.
     */
    private boolean alipayBound;

    // 银联部分
    private TextView unionPayHint;
    private TextView unionPayBankName;
    private TextView unionPayBankTailNumber;
    private RadioButton unionPayRadio;
    private boolean unionPayBound;

    // 微信部分
    private Button bindWechatButton;
    private RadioButton wechatRadio;
    /**
     * Set only by onWechatBound, which is also the only place that makes the WeChat radio visible.
     */
    private boolean wechatBound;

    // 提现金额
    private EditText cashCountInput;
    private TextView remainMoneyView;

    private BaseApiCallback<List<CashBindInfoBean>> bindInfoCallback;
    private BaseApiCallback<StringResultBean> submitCallback;
    private BaseApiCallback<Void> bindWechatCallback;

    private UMShareAPI shareApi;

    /**
     * Bindings last loaded from the server, passed to the binding screens as their starting
     * values; onActivityResult updates only the views, not these fields.
     */
    private String realName;
    private String alipayNumber;

    private String bankCard;
    private String bankName;
    private String userBankName;
    private String bankAddressName; // 支行

    /**
     * CLEAR_TOP reuses an instance already in the task by removing the screens above it. NEW_TASK
     * is added for non-Activity contexts, because Android requires it when starting an activity
     * from outside one.
     */
    public static void start(Context context, float remainMoney) {
        Intent intent = new Intent(context, MoneyCashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(remainMoneyExtra, remainMoney);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the bus drops its reference when the
        // screen goes away; EventBus requires at least one @Subscribe method in a registered
        // class, and onWxLoginEvent is that method.
        EventBus.getDefault().register(this);
        shareApi = UMShareAPI.get(this);

        remainMoney = getIntent().getFloatExtra(remainMoneyExtra, 0);

        presenter.setTitleRes(R.string.mine_money_cash);

        // 初始化支付宝视图
        initAlipayViews();

        // 初始化银联视图
        initUnionPayViews();

        // 初始化微信视图
        initWechatViews();

        // 初始化提现金额
        initDepositViews();

        // 加载已绑定的提现账号
        loadBindInfo();

        // fl 包住的 radio 控件,点击与 radio 同样处理
        ViewFinder.findView(this, R.id.fl_money_cash_bind_alipay).setOnClickListener(this);
        ViewFinder.findView(this, R.id.fl_money_cash_bind_unionpay).setOnClickListener(this);
        ViewFinder.findView(this, R.id.fl_money_cash_bind_wepay).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_money_cash;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Puts the Alipay section in its unbound state: the hint is visible, and the name and account
     * stay hidden until showAlipayAccount swaps them.
     */
    private void initAlipayViews() {
        ViewFinder.findView(this, R.id.rl_money_bing_alipay).setOnClickListener(this);
        alipayHint = ViewFinder.findView(this, R.id.tv_money_bing_alipay_hint);
        alipayAccountName = ViewFinder.findView(this, R.id.tv_money_alipay_account_name);
        alipayAccountView = ViewFinder.findView(this, R.id.tv_money_alipay_account);
        alipayRadio = ViewFinder.findView(this, R.id.rb_money_cash_bind_alipay);
        alipayRadio.setOnClickListener(this);

        alipayHint.setVisibility(View.VISIBLE);
        alipayAccountName.setVisibility(View.GONE);
        alipayAccountView.setVisibility(View.GONE);
    }

    /**
     * Same unbound layout for UnionPay; showUnionPayAccount later hides the hint and shows the
     * bank name and tail number.
     */
    private void initUnionPayViews() {
        ViewFinder.findView(this, R.id.rl_money_bing_unionpay).setOnClickListener(this);
        unionPayHint = ViewFinder.findView(this, R.id.tv_money_bing_unionpay_hint);
        unionPayBankName = ViewFinder.findView(this, R.id.tv_money_unionpay_bank_name);
        unionPayBankTailNumber = ViewFinder.findView(this, R.id.tv_money_unionpay_bank_tail_number);
        unionPayRadio = ViewFinder.findView(this, R.id.rb_money_cash_bind_unionpay);
        unionPayRadio.setOnClickListener(this);

        unionPayHint.setVisibility(View.VISIBLE);
        unionPayBankName.setVisibility(View.GONE);
        unionPayBankTailNumber.setVisibility(View.GONE);
    }

    /**
     * WeChat starts with a red bind button and a hidden radio, and onWechatBound reverses both.
     */
    private void initWechatViews() {
        bindWechatButton = ViewFinder.findView(this, R.id.btn_mine_bind_wechat);
        wechatRadio = ViewFinder.findView(this, R.id.rb_money_cash_bind_wepay);
        wechatRadio.setOnClickListener(this);

        bindWechatButton.setText(R.string.mine_bind);
        bindWechatButton.setBackgroundResource(R.drawable.bg_btn_red_selector);
        bindWechatButton.setOnClickListener(this);

        wechatRadio.setVisibility(View.GONE);
    }

    private void initDepositViews() {
        remainMoneyView = ViewFinder.findView(this, R.id.tv_mine_money_cash_money);
        // The balance shown here is the same value the amount input is capped at.
        remainMoneyView.setText(getString(R.string.mine_money_cash_money, IntUtils.formatMoney(this, remainMoney)));

        cashCountInput = ViewFinder.findView(this, R.id.et_money_deposit_count);
        cashCountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs only on valid text. When the helper rewrites invalid text, that
                // rewrite calls onTextChanged again with the shortened text, which is checked then.
                if (!MoneyDepositActivity.removeLastCharIfInvalid(cashCountInput, s)) {
                    // Example: with a balance of 12.5, typing 20 parses above the cap, so the text
                    // becomes "12.50". That setText runs this method again, and 12.50 is not above
                    // 12.5, so the text stays. Locale.ENGLISH keeps a dot as the decimal separator
                    // whatever the device locale.
                    float moneyCount = IntUtils.parseFloat(s.toString());
                    if (moneyCount > remainMoney) {
                        cashCountInput.setText(String.format(Locale.ENGLISH, "%.2f", remainMoney));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ViewFinder.findView(this, R.id.btn_money_cash_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 绑定支付宝
            case R.id.rl_money_bing_alipay:
                // Opens the Alipay binding screen for a result, prefilled with the values last
                // loaded from the server; these are null before any load succeeds.
                BindAlipayActivity.start(this, bindAlipayRequest, realName, alipayNumber);
                break;

            case R.id.fl_money_cash_bind_alipay:
            case R.id.rb_money_cash_bind_alipay:
                // The selection changes only for a bound account, and all three radios are set by
                // hand so this code leaves exactly one checked.
                if (alipayBound) {
                    alipayRadio.setChecked(true);
                    unionPayRadio.setChecked(false);
                    wechatRadio.setChecked(false);
                }
                break;

            // 绑定银联
            case R.id.rl_money_bing_unionpay:
                BindUnionPayActivity.start(this, bindUnionPayRequest, bankCard, bankName,
                        userBankName, bankAddressName);
                break;

            case R.id.fl_money_cash_bind_unionpay:
            case R.id.rb_money_cash_bind_unionpay:
                if (unionPayBound) {
                    alipayRadio.setChecked(false);
                    unionPayRadio.setChecked(true);
                    wechatRadio.setChecked(false);
                }
                break;

            case R.id.btn_mine_bind_wechat:
                // 请求微信授权
                if (WxApiHelper.getInstance(this).isAppInstalled()) {
                    shareApi.getPlatformInfo(this, ShareMedia.WEIXIN, authListener);
                } else {
                    ToastUtils.show(this, getString(R.string.login_uninstalled_third_app,
                            getString(R.string.login_wx)));
                }
                break;

            case R.id.fl_money_cash_bind_wepay:
            case R.id.rb_money_cash_bind_wepay:
                if (wechatBound) {
                    alipayRadio.setChecked(false);
                    unionPayRadio.setChecked(false);
                    wechatRadio.setChecked(true);
                }
                break;

            case R.id.btn_money_cash_submit:
                // Two checks run in order: an account must be selected, then the parsed amount
                // must be above zero. Either failure shows a toast and sends nothing.
                String payType = getPayType();
                if (payType == null) {
                    ToastUtils.show(this, R.string.mine_money_bind_account_hint);
                    break;
                }

                String moneyCount = cashCountInput.getText().toString();
                float count = IntUtils.parseMoney(moneyCount);
                if (count <= 0) {
                    ToastUtils.show(this, R.string.mine_money_input_money_hint);
                    break;
                }
                // On success the screen shows the server's notice and closes itself.
                submitCallback = new BaseApiCallback<StringResultBean>(this, "") {
                    @Override
                    public void onSuccess(StringResultBean data) {
                        super.onSuccess(data);
                        ToastUtils.show(MoneyCashActivity.this, data.notice);
                        finish();
                    }
                };
                String token = UserSession.getInstance().getToken(this);
                // Sends the input text exactly as typed, not the parsed float, together with the
                // account code and the session token.
                UserApi.request("drawing", submitCallback, token, payType, moneyCount);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as the user backing out, leave the screen unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == bindAlipayRequest) {
                String alipayAccount = data.getStringExtra("account");
                String realName = data.getStringExtra("real_name");
                showAlipayAccount(realName, alipayAccount);
            } else if (requestCode == bindUnionPayRequest) {
                String accountBank = data.getStringExtra("account_bank");
                String bankNumber = data.getStringExtra("bank_number");
                showUnionPayAccount(bankNumber, accountBank);
            }
        }
    }

    /**
     * Replaces the hint with the bound name and account, selects Alipay and marks it bound; it
     * serves both server data and a fresh binding result.
     */
    private void showAlipayAccount(String realName, String account) {
        alipayAccountName.setText(realName);
        alipayAccountView.setText(account);

        alipayAccountName.setVisibility(View.VISIBLE);
        alipayAccountView.setVisibility(View.VISIBLE);
        alipayHint.setVisibility(View.GONE);

        alipayRadio.setChecked(true);
        unionPayRadio.setChecked(false);
        wechatRadio.setChecked(false);

        alipayBound = true;
    }

    /**
     * Shows the bank name and only the last three characters of the card number, and selects
     * UnionPay. Example: "12345678" is shown as "678", while "42" is shown whole.
     */
    private void showUnionPayAccount(String bankTailNumber, String bankName) {
        if (bankTailNumber.length() > 3) {
            bankTailNumber = bankTailNumber.substring(bankTailNumber.length() - 3,
                    bankTailNumber.length());
        }

        unionPayBankName.setText(bankName);
        unionPayBankTailNumber.setText(
                getString(R.string.mine_money_cash_bank_tail_number, bankTailNumber));

        unionPayHint.setVisibility(View.GONE);
        unionPayBankName.setVisibility(View.VISIBLE);
        unionPayBankTailNumber.setVisibility(View.VISIBLE);

        alipayRadio.setChecked(false);
        unionPayRadio.setChecked(true);
        wechatRadio.setChecked(false);

        unionPayBound = true;
    }

    /**
     * Only onComplete acts: it sends the openid, name and iconurl entries of the authorization map
     * to the bindingweixin request. Start, error and cancel do nothing here.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(ShareMedia platform) {

        }

        @Override
        public void onComplete(ShareMedia platform, int action, Map<String, String> data) {
            // 请求服务器
            bindWechatCallback = new BaseApiCallback<Void>(MoneyCashActivity.this, "") {
                @Override
                public void onSuccess(Void data) {
                    // Only a server success marks WeChat as bound; until then the bind button
                    // stays as it was.
                    super.onSuccess(data);
                    ToastUtils.show(MoneyCashActivity.this, getString(R.string.binding_my_account_ok));
                    onWechatBound();
                }
            };
            String token = UserSession.getInstance().getToken(MoneyCashActivity.this);
            SearchApi.request("bindingweixin", bindWechatCallback, token,
                    data.get("openid"), data.get("name"), data.get("iconurl"));
        }

        @Override
        public void onError(ShareMedia platform, int action, Throwable t) {

        }

        @Override
        public void onCancel(ShareMedia platform, int action) {

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxLoginEvent(WxLoginEvent event) {
        if (!TextUtils.isEmpty(event.code)) {

        }
    }

    /**
     * Removes the bind button's click listener so it becomes a grey "bound" label, then shows and
     * selects the WeChat radio.
     */
    private void onWechatBound() {
        bindWechatButton.setText(R.string.mine_binded);
        bindWechatButton.setOnClickListener(null);
        bindWechatButton.setBackgroundResource(R.drawable.bg_btn_grey_ededed);

        wechatRadio.setVisibility(View.VISIBLE);
        alipayRadio.setChecked(false);
        unionPayRadio.setChecked(false);
        wechatRadio.setChecked(true);

        wechatBound = true;
    }

    /**
     * Maps the checked radio to the code sent with the withdrawal: Alipay "1", UnionPay "2",
     * WeChat "3", and null when none is checked. The checks run in that order, so Alipay would win
     * if several were checked.
     */
    private String getPayType() {
        if (alipayRadio.isChecked()) {
            return "1";
        } else if (unionPayRadio.isChecked()) {
            return "2";
        } else if (wechatRadio.isChecked()) {
            return "3";
        } else {
            return null;
        }
    }

    /**
     * Asks the server for the saved payout accounts and reads only the first entry; a null or
     * empty list leaves every section unbound.
     */
    private void loadBindInfo() {
        bindInfoCallback = new BaseApiCallback<List<CashBindInfoBean>>(this, "") {
            @Override
            public void onSuccess(List<CashBindInfoBean> data) {
                super.onSuccess(data);
                if (data != null && !data.isEmpty()) {
                    CashBindInfoBean bindInfo = data.get(0);

                    // 支付宝
                    if (!TextUtils.isEmpty(bindInfo.xingming)
                            && !TextUtils.isEmpty(bindInfo.zhifubao)) {
                        // Alipay counts as bound only when both xingming and zhifubao are
                        // non-empty; both are stored for the binding screen before the views
                        // update.
                        MoneyCashActivity.this.realName = bindInfo.xingming;
                        MoneyCashActivity.this.alipayNumber = bindInfo.zhifubao;
                        showAlipayAccount(bindInfo.xingming, bindInfo.zhifubao);
                    }

                    // 银联
                    if (!TextUtils.isEmpty(bindInfo.bankcard)
                            && !TextUtils.isEmpty(bindInfo.bankname)) {
                        // UnionPay needs both bankcard and bankname; bankaddressname and
                        // userbankname are only stored for reopening the binding screen.
                        bankAddressName = bindInfo.bankaddressname;
                        bankCard = bindInfo.bankcard;
                        bankName = bindInfo.bankname;
                        userBankName = bindInfo.userbankname;
                        showUnionPayAccount(bindInfo.bankcard, bindInfo.bankname);
                    }

                    // 微信
                    if (!TextUtils.isEmpty(bindInfo.weixinhao)) {
                        // Each show call selects its own radio, so the last binding applied wins:
                        // with Alipay and WeChat both bound, WeChat ends up checked.
                        onWechatBound();
                    }
                }
            }

            @Override
            public void onFailure(ApiError error) {
                // Does not call super: it closes progressDialog itself, stays silent for error
                // code 400 and passes every other code to ErrorToaster.
                DialogUtils.dismiss(progressDialog);
                if (error.code != 400) {
                    ErrorToaster.showError(MoneyCashActivity.this, error);
                }
            }
        };
        String token = UserSession.getInstance().getToken(this);
        SearchApi.request("judge", bindInfoCallback, token); // 加载已绑定的提现账号
    }
}
