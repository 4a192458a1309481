/*
 * Tests the points, balance, withdrawal and payment screens against BackendServer's replies. The
 * open helpers log in and wait for known values, 350 points, a ¥200.00 balance and a ¥5.00 top-up,
 * so each test starts from a loaded screen. Screens are driven by id or by their shown text
 * through find, clickRow and clickInDialog. The results of the bind screens go back through
 * returnResult. installWeChat makes the WeChat package look installed and PayManager.onPayResult
 * delivers a payment answer, so both the missing-client path and the paid path can run. todayStart
 * places sign times relative to the local day, so the streak tests hold whatever the date.
 */
package tv.v51.android.ui.mine.money;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import tv.v51.android.AppTestCase;
import tv.v51.android.pay.alipay.AliH5PayActivity;
import tv.v51.android.pay.alipay.AliPay;
import tv.v51.android.ui.common.FriendInvitationActivity;
import tv.v51.android.ui.mine.IntegralRulesActivity;
import tv.v51.android.ui.mine.MineIntegralActivity;
import tv.v51.android.ui.mine.MineMoneyActivity;
import tv.v51.android.ui.mine.integral.IntegralDetailActivity;
import tv.v51.android.ui.mine.integral.TradeMoneyActivity;
import tv.v51.android.ui.shop.activity.OrderActivity;
import tv.v51.android.ui.sign.SignInActivity;
import unnamed.ApiClient;
import unnamed.PayManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The points, wallet and pay jobs (I1-I13, T2-T4): sign-in, points and their tasks, the balance,
 * topping it up, withdrawing and binding accounts, money records and questions, and paying.
 */
public class WalletJobsTest extends AppTestCase {

    @Test
    public void i1_signInMarksTodayAndCountsTheStreak() {
        // Signed in yesterday at noon: today's sign-in continues the streak.
        long yesterday = todayStart() - 12 * 3600;
        // One sign record with id 62, timed yesterday at noon in seconds.
        BackendServer.replyData("index", "signlist", "[{\"id\": \"62\", \"uid\": \"1\", \"ji_time\": \"" + yesterday + "\", \"jifen\": \"5\"}]");
        MineIntegralActivity integral = openPoints();
        clickRow(integral, "每日签到");
        SignInActivity sign = follow(integral, SignInActivity.class);
        assertEquals("token-1", awaitRequest("index", "signlist").param("token"));
        // The request's limit must be 62, the same number as the record's id.
        assertEquals("62", BackendServer.lastRequest("index", "signlist").param("limit"));
        TextView streak = view(sign, R.id.tv_sign_day);
        // One sign yesterday gives a streak of 1 before signing today.
        await("streak", () -> "1".equals(streak.getText().toString()));
        click(sign, R.id.iv_sign);
        assertEquals("token-1", awaitRequest("index", "sign").param("token"));
        awaitToast("签到成功，获得5积分");
        await("streak", () -> "2".equals(streak.getText().toString()));
        assertEquals("今日签到可获得5积分", ((TextView) view(sign, R.id.tv_sign_point)).getText().toString());
        // Once signed today, the sign button takes no more taps.
        assertFalse(view(sign, R.id.iv_sign).isClickable());
    }

    @Test
    public void i1_signsOnNextDaysMoreThanADayApartKeepTheStreak() {
        // The day before yesterday at 08:00, then yesterday at 22:00: 38 hours apart.
        long first = todayStart() - 40 * 3600;
        long second = todayStart() - 2 * 3600;
        BackendServer.replyData("index", "signlist", "[{\"id\": \"61\", \"ji_time\": \"" + first + "\", \"jifen\": \"5\"},"
                + " {\"id\": \"62\", \"ji_time\": \"" + second + "\", \"jifen\": \"5\"}]");
        MineIntegralActivity integral = openPoints();
        clickRow(integral, "每日签到");
        SignInActivity sign = follow(integral, SignInActivity.class);
        awaitRequest("index", "signlist");
        TextView streak = view(sign, R.id.tv_sign_day);
        // The streak must be 2, so consecutive calendar days count even when more than 24 hours
        // apart.
        await("streak", () -> "2".equals(streak.getText().toString()));
    }

    @Test
    public void i1_signingInWorksWhenTheSignListAnswers400() {
        // A failed sign list must not stop the user from signing in.
        BackendServer.reply("index", "signlist", BackendServer.CODE_FAILED, "没有签到记录");
        MineIntegralActivity integral = openPoints();
        clickRow(integral, "每日签到");
        SignInActivity sign = follow(integral, SignInActivity.class);
        awaitRequest("index", "signlist");
        settle();
        click(sign, R.id.iv_sign);
        awaitRequest("index", "sign");
        awaitToast("签到成功，获得5积分");
    }

    @Test
    public void i2_pointsAndTasksAreShownAndATaskOpensItsScreen() {
        MineIntegralActivity integral = openPoints();
        // The points come from the score call, which carries token-1.
        assertEquals("token-1", BackendServer.lastRequest("user", "score").param("token"));
        String shown = screenText(integral);
        // Each task row's texts must appear in screen order joined by " | ": the name, the points,
        // then the state.
        assertTrue(shown, shown.contains("每日签到 | +5 | 已签到"));
        assertTrue(shown, shown.contains("发布帖子 | +10 | 1/3"));
        assertTrue(shown, shown.contains("邀请好友 | +20 | 2人"));
        clickRow(integral, "邀请好友");
        follow(integral, FriendInvitationActivity.class);
    }

    @Test
    public void i3_pointsAreExchangedForBalance() {
        MineIntegralActivity integral = openPoints();
        click(integral, R.id.tv_mine_integral_trade_money);
        TradeMoneyActivity trade = follow(integral, TradeMoneyActivity.class);
        // With nothing chosen, the trade button starts disabled.
        assertFalse(view(trade, R.id.btn_mine_trade).isEnabled());
        ((SeekBar) view(trade, R.id.sb_trade_money)).setProgress(20000);
        // The bar was set to 20000, which the test expects to trade 200 of the 350 points, leaving
        // 150 worth ¥2.00.
        assertEquals("150", ((TextView) view(trade, R.id.tv_remain_integral)).getText().toString());
        assertEquals("￥2.00", ((TextView) view(trade, R.id.tv_trade_money)).getText().toString());
        click(trade, R.id.btn_mine_trade);
        clickInDialog("确定");
        BackendServer.Request sent = awaitRequest("user", "creditsExchange");
        assertEquals("token-1", sent.param("token"));
        // num is the number of points traded, 200.
        assertEquals("200", sent.param("num"));
        awaitToast("兑换成功");
        assertTrue(trade.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(trade).getResultCode());
        // The screen returns RESULT_OK with the 150 points left under EXTRA_TOTAL_INTEGRAL, so the
        // caller can update its total.
        assertEquals(150, shadowOf(trade).getResultIntent().getIntExtra(TradeMoneyActivity.EXTRA_TOTAL_INTEGRAL, 0));
    }

    @Test
    public void i3_tradeMoneyTappedAfterThePointsFailedDoesNothing() {
        logIn();
        // The score call fails, so no point total is known.
        BackendServer.reply("user", "score", BackendServer.CODE_FAILED, "服务器错误");
        MineIntegralActivity integral = launch(MineIntegralActivity.class);
        awaitRequest("user", "score");
        settle();
        click(integral, R.id.tv_mine_integral_trade_money);
        // Without a total, the trade link must open nothing.
        assertNull(shadowOf(integral).getNextStartedActivity());
    }

    @Test
    public void i4_pointsHistoryIsListed() {
        MineIntegralActivity integral = openPoints();
        clickRow(integral, integral.getString(R.string.mine_integral_detail_short));
        IntegralDetailActivity detail = follow(integral, IntegralDetailActivity.class);
        assertEquals("token-1", awaitRequest("user", "scoreDetail").param("token"));
        // Each history row reads title | time | signed points.
        await("history", () -> screenText(detail).contains("积分兑换零钱 | 2026-12-16 19:02 | -100"));
        assertTrue(screenText(detail).contains("每日签到 | 2026-12-17 08:30 | +5"));
    }

    @Test
    public void i5_pointsRulesAreRead() {
        BackendServer.replyData("zimeiti", "zimeitdetail", "[{\"id\": \"577\", \"title\": \"积分规则\", "
                + "\"content2\": [{\"type\": \"text\", \"text\": \"每日签到可得5积分；\"}, {\"type\": \"text\", \"text\": \"100积分可兑换1元零钱。\"}]}]");
        MineIntegralActivity integral = openPoints();
        click(integral, R.id.tv_mine_integral_rule);
        IntegralRulesActivity rules = follow(integral, IntegralRulesActivity.class);
        assertEquals("577", awaitRequest("zimeiti", "zimeitdetail").param("id"));
        TextView content = view(rules, R.id.tv_content);
        // The two text blocks of content2 must be shown joined with nothing between them.
        await("rules", () -> "每日签到可得5积分；100积分可兑换1元零钱。".equals(content.getText().toString()));
    }

    @Test
    public void i6_balanceIsLoadedAndShown() {
        MineMoneyActivity money = openBalance();
        // The balance screen reads its balance through creditsExchange with num 0.
        assertEquals("token-1", BackendServer.lastRequest("user", "creditsExchange").param("token"));
        assertEquals("0", BackendServer.lastRequest("user", "creditsExchange").param("num"));
        assertTrue(screenText(money).contains("我的零钱"));
    }

    @Test
    public void i7_topUpWithAlipayEndsUnpaid() {
        MoneyDepositActivity deposit = openDeposit();
        click(deposit, R.id.rb_money_deposit_alipay_way);
        click(deposit, R.id.btn_money_deposit_submit);
        // The order is created with fs 1 for Alipay and total_fee 5.0, from the ¥5.00 picked in
        // openDeposit.
        BackendServer.Request order = awaitRequest("order", "chongzhi");
        assertEquals("token-1", order.param("token"));
        assertEquals("1", order.param("fs"));
        assertEquals("5.0", order.param("total_fee"));
        // The Alipay request then carries the code of the order just created.
        assertEquals("CZ20261218001", awaitRequest("order", "alido").param("ordercode"));
        // With no finished payment, the screen shows the cancel toast, stays open and keeps
        // RESULT_CANCELED.
        awaitToast(deposit.getString(R.string.order_pay_cancel));
        assertFalse(deposit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(deposit).getResultCode());
    }

    @Test
    public void i7_topUpWithWeChatEndsUnpaidWithoutWeChat() {
        MoneyDepositActivity deposit = openDeposit();
        clickText(deposit, "微信支付");
        click(deposit, R.id.btn_money_deposit_submit);
        // fs 3 marks a WeChat top-up.
        assertEquals("3", awaitRequest("order", "chongzhi").param("fs"));
        assertEquals("CZ20261218001", awaitRequest("order", "weixindo").param("ordercode"));
        // With no WeChat installed, paying ends in the install-error toast and the screen stays
        // open.
        awaitToast(deposit.getString(R.string.order_pay_install_error));
        assertFalse(deposit.isFinishing());
    }

    @Test
    public void i8_withdrawToAlipayRefusesNoAmountAndIsClampedToTheBalance() {
        MoneyCashActivity cash = openCash();
        await("bound alipay", () -> screenText(cash).contains("zhangsan@example.com"));
        // The withdrawable amount shown equals the ¥200.00 balance.
        assertTrue(screenText(cash).contains("可提现金额：￥200.00"));
        click(cash, R.id.btn_money_cash_submit);
        // Submitting with no amount only shows the amount hint.
        assertEquals(cash.getString(R.string.mine_money_input_money_hint), lastToast());
        // An amount past the balance is cut back to the balance as it is typed.
        type(cash, R.id.et_money_deposit_count, ".");
        // A lone point is removed as it is typed.
        assertEquals("", ((EditText) view(cash, R.id.et_money_deposit_count)).getText().toString());
        type(cash, R.id.et_money_deposit_count, "300");
        // 300 exceeds the 200 balance, so it becomes 200.00; 300.555 is likewise cut back rather
        // than rounded.
        assertEquals("200.00", ((EditText) view(cash, R.id.et_money_deposit_count)).getText().toString());
        type(cash, R.id.et_money_deposit_count, "300.555");
        assertEquals("200.00", ((EditText) view(cash, R.id.et_money_deposit_count)).getText().toString());
        click(cash, R.id.btn_money_cash_submit);
        BackendServer.Request sent = awaitRequest("user", "drawing");
        assertEquals("token-1", sent.param("token"));
        // type 1 is the bound Alipay account, and money is the clamped amount.
        assertEquals("1", sent.param("type"));
        assertEquals("200.00", sent.param("money"));
        awaitToast("提现申请已提交，预计1-3个工作日到账");
        // A sent request shows the arrival-time toast and closes the screen.
        assertTrue(cash.isFinishing());
    }

    @Test
    public void i8_withdrawWithoutABoundAccountIsRefused() {
        // A failed judge call means no account is bound.
        BackendServer.reply("search", "judge", BackendServer.CODE_FAILED, "未绑定");
        MoneyCashActivity cash = openCash();
        awaitRequest("search", "judge");
        settle();
        type(cash, R.id.et_money_deposit_count, "50");
        click(cash, R.id.btn_money_cash_submit);
        assertEquals(cash.getString(R.string.mine_money_bind_account_hint), lastToast());
        // No withdrawal request may go out without an account.
        assertNull(BackendServer.lastRequest("user", "drawing"));
    }

    @Test
    public void t2_weChatPayOfATopUpIsReportedOnlyWhenWeChatAnswersPaid() {
        installWeChat();
        MoneyDepositActivity deposit = openDeposit();
        clickText(deposit, "微信支付");
        click(deposit, R.id.btn_money_deposit_submit);
        assertEquals("CZ20261218001", awaitRequest("order", "weixindo").param("ordercode"));
        settle();
        // After the order is placed, neither the install error nor the success toast may show, and
        // the screen stays open until WeChat answers.
        assertNotEquals(deposit.getString(R.string.order_pay_install_error), lastToast());
        assertNotEquals("充值成功", lastToast());
        assertFalse(deposit.isFinishing());
        // WeChat answers that the payment was made, as WXPayEntryActivity hands it on.
        PayManager.getInstance().onPayResult(0);
        settle();
        // Only the paid answer brings the success toast, RESULT_OK and closing.
        assertEquals("充值成功", lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(deposit).getResultCode());
        assertTrue(deposit.isFinishing());
    }

    @Test
    public void t3_alipayH5FallbackOpensTheBackendsPayPage() {
        logIn();
        // What PayPresenter does when the Alipay SDK cannot pay the order (its code 2).
        AliPay.startH5Pay(RuntimeEnvironment.getApplication(), "CZ20261218001", "5.0");
        // The started intent is read from the application's shadow, because startH5Pay was given
        // the application as its context.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AliH5PayActivity page = launch(AliH5PayActivity.class, next);
        ViewGroup root = (ViewGroup) page.findViewById(android.R.id.content);
        // The WebView is found by position: the first child of the first child of the content
        // frame.
        WebView web = (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        // The page must load the backend's alih action, with the order code and the amount as
        // query parameters.
        assertEquals(ApiClient.getBaseUrl() + "order.php?action=alih&ordercode=CZ20261218001&total_fee=5.0",
                shadowOf(web).getLastLoadedUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // Leaving with back closes the page and shows no success toast.
        assertNotEquals("支付成功", lastToast());
    }

    @Test
    public void t4_orderIsPaidFromTheBalanceUnlessTheBalanceIsTooLow() {
        // Sets the balance to 20.00, which is below the 39.00 order.
        BackendServer.replyData("user", "creditsExchange", "{\"credits\": \"350\", \"money\": \"20.00\"}");
        OrderActivity order = openOrder("20.00");
        click(order, R.id.rb_order_mypay_way);
        click(order, R.id.tv_order_pay);
        // A balance that is too low shows a toast and sends no pay request.
        assertEquals(order.getString(R.string.toast_insufficient_balance), lastToast());
        settle();
        assertNull(BackendServer.lastRequest("search", "payorder"));

        // Reset drops the 20.00 reply, so the balance returns to the 200.00 that the next
        // openOrder waits for.
        BackendServer.reset();
        order = openOrder("200.00");
        click(order, R.id.rb_order_mypay_way);
        click(order, R.id.tv_order_pay);
        // pay 4 is the balance way; the order is then paid through balancedo with its code.
        assertEquals("4", awaitRequest("search", "payorder").param("pay"));
        BackendServer.Request paid = awaitRequest("order", "balancedo");
        assertEquals("token-1", paid.param("token"));
        assertEquals("P20261218003", paid.param("ordercode"));
        awaitToast("支付成功");
    }

    private static OrderActivity openOrder(String balance) {
        logIn();
        // Starts the order screen for one item at 39.00 with two options; the intent it starts is
        // read from the application's shadow.
        OrderActivity.start(RuntimeEnvironment.getApplication(), "201", "39.00", 1, "0", "原木色", "标准版");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OrderActivity order = launch(OrderActivity.class, next);
        TextView myMoney = view(order, R.id.tv_order_my_money);
        // Waits for both the balance and the address, so the pay tap acts on a loaded screen.
        await("balance", () -> balance.equals(myMoney.getText().toString()));
        await("address", () -> screenText(order).contains("王小明"));
        return order;
    }

    /** Hands the finished screen's result back to the one that started it. */
    @Test
    public void i9_alipayAccountIsBoundAndChosenForWithdrawal() {
        // With no account bound, the bind row leads to the Alipay bind screen.
        BackendServer.reply("search", "judge", BackendServer.CODE_FAILED, "未绑定");
        MoneyCashActivity cash = openCash();
        click(cash, R.id.rl_money_bing_alipay);
        BindAlipayActivity bind = follow(cash, BindAlipayActivity.class);
        type(bind, R.id.et_money_bind_alipay_real_name, "王五");
        type(bind, R.id.et_money_bind_alipay_account, "wangwu@example.com");
        click(bind, R.id.btn_money_bind_alipay);
        BackendServer.Request sent = awaitRequest("search", "zhifubao");
        assertEquals("token-1", sent.param("token"));
        assertEquals("wangwu@example.com", sent.param("zhifubao"));
        assertEquals("王五", sent.param("xingming"));
        // The bind screen finishes once the bind succeeds, and its result then goes back to the
        // cash screen.
        await("bound", bind::isFinishing);
        returnResult(cash, bind);
        // The new account shows as name | account and becomes the chosen one.
        assertTrue(screenText(cash).contains("王五 | wangwu@example.com"));
        assertTrue(((RadioButton) view(cash, R.id.rb_money_cash_bind_alipay)).isChecked());
    }

    @Test
    public void i10_bankCardIsBoundAndChosenForWithdrawal() {
        MoneyCashActivity cash = openCash();
        // Waiting for the already-bound Alipay makes the later unchecked assertion meaningful.
        await("bound alipay", () -> screenText(cash).contains("zhangsan@example.com"));
        click(cash, R.id.rl_money_bing_unionpay);
        BindUnionPayActivity bind = follow(cash, BindUnionPayActivity.class);
        type(bind, R.id.et_money_bind_unionpay_account_name, "张三");
        type(bind, R.id.et_money_bind_alipay_account_bank, "中国银行");
        type(bind, R.id.et_money_bind_alipay_account_branch_bank, "北京海淀支行");
        type(bind, R.id.et_mine_money_bind_unionpay_bank_card_number, "6217000010001234567");
        click(bind, R.id.btn_money_bind_unionpay);
        BackendServer.Request sent = awaitRequest("search", "bankcard");
        assertEquals("token-1", sent.param("token"));
        assertEquals("张三", sent.param("userbankname"));
        assertEquals("中国银行", sent.param("bankname"));
        assertEquals("北京海淀支行", sent.param("bankaddressname"));
        assertEquals("6217000010001234567", sent.param("bankcard"));
        await("bound", bind::isFinishing);
        returnResult(cash, bind);
        // The card shows its bank and its last three digits, so a number ending 4567 shows 尾号567.
        assertTrue(screenText(cash).contains("中国银行 | 尾号567"));
        assertTrue(((RadioButton) view(cash, R.id.rb_money_cash_bind_unionpay)).isChecked());
        // Choosing the card unchecks Alipay.
        assertFalse(((RadioButton) view(cash, R.id.rb_money_cash_bind_alipay)).isChecked());
    }

    @Test
    public void i11_weChatIsBoundAndChosenForWithdrawal() {
        installWeChat();
        MoneyCashActivity cash = openCash();
        click(cash, R.id.btn_mine_bind_wechat);
        // The tap binds through WeChat and sends the token, the openid and the nickname.
        BackendServer.Request sent = awaitRequest("search", "bindingweixin");
        assertEquals("token-1", sent.param("token"));
        assertEquals("wx-openid-000001", sent.param("openid"));
        assertEquals("测试用户", sent.param("nickname"));
        awaitToast("绑定成功");
        Button bindButton = view(cash, R.id.btn_mine_bind_wechat);
        // The button then reads bound, and WeChat becomes the chosen account.
        assertEquals("已绑定", bindButton.getText().toString());
        assertTrue(((RadioButton) view(cash, R.id.rb_money_cash_bind_wepay)).isChecked());
        type(cash, R.id.et_money_deposit_count, "10");
        click(cash, R.id.btn_money_cash_submit);
        // type 3 is a withdrawal to WeChat.
        assertEquals("3", awaitRequest("user", "drawing").param("type"));
    }

    @Test
    public void i12_moneyRecordsAreListedAndOneIsShown() {
        MineMoneyActivity money = openBalance();
        clickRow(money, "零钱明细");
        MoneyListActivity list = follow(money, MoneyListActivity.class);
        assertEquals("token-1", awaitRequest("user", "withdrawHis").param("token"));
        // Records read title | time | signed amount; the withdrawal row is matched by time and
        // amount alone.
        await("records", () -> screenText(list).contains("充值 | 2026-12-10 09:15 | ￥+100.00"));
        assertTrue(screenText(list), screenText(list).contains("2026-12-15 14:02 | ￥-50.00"));
        clickRow(list, "2026-12-15 14:02");
        MoneyDetailActivity detail = follow(list, MoneyDetailActivity.class);
        String shown = screenText(detail);
        assertTrue(shown, shown.contains("类型 | 提现 | "));
        // Each detail label is followed by its value.
        assertTrue(shown, shown.contains("交易类型 | 提现到支付宝 | 交易单号 | TX20261215001 | 交易金额 | ￥200.00"));
        assertTrue(shown, shown.contains("2026-12-16 10:30 | 已到账"));
    }

    @Test
    public void i13_moneyQuestionIsReadAndMarkedResolved() {
        BackendServer.replyData("zimeiti", "zimeitdetail", "[{\"id\": \"3\", \"title\": \"提现多久到账？\", "
                + "\"content2\": [{\"type\": \"text\", \"text\": \"提现申请提交后1-3个工作日到账。\"}]}]");
        MineMoneyActivity money = openBalance();
        click(money, R.id.tv_mine_money_common_questions);
        MoneyQuestionsActivity questions = follow(money, MoneyQuestionsActivity.class);
        clickRow(questions, "提现多久到账？");
        CommonQuestionsActivity answer = follow(questions, CommonQuestionsActivity.class);
        assertEquals("3", awaitRequest("zimeiti", "zimeitdetail").param("id"));
        TextView content = view(answer, R.id.tv_content);
        await("answer", () -> "提现申请提交后1-3个工作日到账。".equals(content.getText().toString()));
        click(answer, R.id.btn_resovled);
        BackendServer.Request sent = awaitRequest("search", "translate");
        // Marking the answer resolved sends ifjie 1 with the question's id.
        assertEquals("1", sent.param("ifjie"));
        assertEquals("3", sent.param("zimeitiid"));
    }

    private static void returnResult(Activity caller, Activity finished) {
        // The finished screen's own intent serves as the request, which receiveResult matches
        // against the intents the caller started; settle then runs whatever the result triggers.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }

    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // Registers the package with an int under the open SDK build-info meta-data key, so any
        // code that looks WeChat up finds it.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D00);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The start of today on this machine's clock, in seconds as the backend gives sign times. */
    private static long todayStart() {
        // Gives local midnight today. Hour, minute and second are zeroed, and the leftover
        // milliseconds drop in the division, so at 15:30:20.450 the result is the whole epoch
        // second of 00:00:00 that day.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        return today.getTimeInMillis() / 1000;
    }

    private static MineIntegralActivity openPoints() {
        logIn();
        MineIntegralActivity integral = launch(MineIntegralActivity.class);
        TextView total = view(integral, R.id.tv_mine_integral_total);
        // Every points test starts from a total of 350.
        await("points", () -> "350".equals(total.getText().toString()));
        return integral;
    }

    private static MineMoneyActivity openBalance() {
        logIn();
        MineMoneyActivity money = launch(MineMoneyActivity.class);
        // Every money test starts from a balance of ¥200.00.
        await("balance", () -> "￥200.00".equals(((TextView) view(money, R.id.tv_mine_money_count)).getText().toString()));
        return money;
    }

    private static MoneyCashActivity openCash() {
        MineMoneyActivity money = openBalance();
        click(money, R.id.btn_mine_money_cash);
        // The cash screen is reached from the balance screen, so the balance is already loaded.
        return follow(money, MoneyCashActivity.class);
    }

    private static MoneyDepositActivity openDeposit() {
        MineMoneyActivity money = openBalance();
        click(money, R.id.btn_mine_money_deposit);
        MoneyDepositHintActivity hint = follow(money, MoneyDepositHintActivity.class);
        click(hint, R.id.rb_money_deposit_money_five);
        click(hint, R.id.btn_money_deposit_submit);
        MoneyDepositActivity deposit = follow(hint, MoneyDepositActivity.class);
        // The five option must carry ¥5.00 through to the deposit screen.
        assertEquals("￥5.00", ((TextView) view(deposit, R.id.tv_money_deposit_count)).getText().toString());
        return deposit;
    }

    /** Taps the row that shows the text, as a finger on it would. */
    private static void clickRow(Activity activity, String text) {
        // find returns the first TextView, depth first, whose whole text equals text.
        View row = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no shown text " + text, row);
        // The text view inside a row usually has no listener, so this climbs to the nearest
        // ancestor that has one.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        settle();
    }

    private static void clickInDialog(String text) {
        // Searches only the latest dialog's window.
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in the dialog", found);
        found.performClick();
        settle();
    }

    /**
     * Searches depth first in child order with exact text equality, and returns null when nothing
     * matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void awaitToast(final String text) {
        // Polls until the last toast equals the text, so a toast shown only after a backend reply
        // still counts.
        await("toast " + text, () -> text.equals(lastToast()));
    }
}
