/*
 * Exercises the account screens end to end under Robolectric: each test launches a login,
 * registration, reset, settings or account screen, fills fields and clicks, then checks the toast,
 * the parameters BackendServer recorded, the session stored in UserSession, and the screen the app
 * asked to start next. WeChat steps are driven from the test: installWeChat makes the WeChat
 * package appear installed, and a WeChat code is delivered by posting a WxLoginEvent on the
 * default EventBus. Tests of refused input settle and then require that no request was recorded.
 * awaitSession polls for the saved token before checking the login type stored with it.
 */
package tv.v51.android.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.torrorio.android.R;
import com.torrorio.android.wxapi.WxLoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;
import tv.v51.android.AppTestCase;
import tv.v51.android.ui.common.SplashActivity;
import tv.v51.android.ui.main.MainActivity;
import tv.v51.android.ui.mine.integral.BindPhoneActivity;
import tv.v51.android.ui.mine.integral.MyAccountActivity;
import tv.v51.android.ui.mine.integral.SetPasswordActivity;
import tv.v51.android.ui.mine.setting.SettingActivity;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs (A1-A12): log in by phone, WeChat, Weibo and QQ, register, reset a password,
 * the welcome screen, log out, bound accounts, binding a phone and setting its password.
 */
public class AccountJobsTest extends AppTestCase {

    @Test
    public void a1_phoneLoginRefusesABadPasswordThenSavesSessionAndOpensMain() {
        PhoneLoginActivity login = launch(PhoneLoginActivity.class);
        type(login, R.id.et_login_phone, "13800000001");
        // Five characters are refused with the length message before any content check.
        type(login, R.id.et_login_password, "abc12");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_toast_password_length), lastToast());
        // Long enough but with an underscore, so this time the content check refuses it.
        type(login, R.id.et_login_password, "abc_123");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_toast_password_content), lastToast());
        settle();
        // Neither refused attempt may have sent a login request.
        assertNull(BackendServer.lastRequest("common", "login"));

        type(login, R.id.et_login_password, "abc123");
        click(login, R.id.btn_login);
        BackendServer.Request sent = awaitRequest("common", "login");
        assertEquals("13800000001", sent.param("mobile"));
        assertEquals("abc123", sent.param("password"));
        // A phone login must store token1001 with login type 4.
        awaitSession("token1001", 4);
        assertEquals("1001", UserSession.getInstance().getUserId(login));
        // assertStarted reads the screen the app asked for without launching it.
        assertStarted(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void a2_wechatLoginSavesSessionAndOpensMain() {
        // Installed before the click so the screen finds WeChat present.
        installWeChat();
        PhoneLoginActivity login = launch(PhoneLoginActivity.class);
        click(login, R.id.iv_login_wechat);
        BackendServer.Request sent = awaitRequest("weixin", "login");
        // This path forwards the WeChat profile (openid, nickname, sex) to weixin/login, while the
        // welcome-screen path below sends only a code to weixin/weixinlogin; both store login type
        // 3.
        assertEquals("wx-openid-000001", sent.param("openid"));
        assertEquals("测试用户", sent.param("nickname"));
        assertEquals("2", sent.param("sex"));
        awaitSession("token1003", 3);
        assertEquals(login.getString(R.string.weixin_login_ok), lastToast());
        assertStarted(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void a2_wechatOnWelcomeScreenSendsTheCodeAndSavesSession() {
        installWeChat();
        LoginActivity welcome = launch(LoginActivity.class);
        click(welcome, R.id.iv_login_wechat);
        // WeChat hands its code back as WXEntryActivity does after the user agrees.
        EventBus.getDefault().post(new WxLoginEvent("wx-code-2"));
        BackendServer.Request sent = awaitRequest("weixin", "weixinlogin");
        assertEquals("wx-code-2", sent.param("code"));
        // clientid must be the device id that UrlOpener.getDeviceId gives for this screen.
        assertEquals(unnamed.UrlOpener.getDeviceId(welcome), sent.param("clientid"));
        awaitSession("token1004", 3);
        assertStarted(welcome, MainActivity.class);
    }

    @Test
    public void a3_wechatAccountWithoutPhoneBindsOneAndOpensMain() {
        PhoneLoginActivity login = launch(PhoneLoginActivity.class);
        // WeChat hands its code back as WXEntryActivity does after the user agrees.
        EventBus.getDefault().post(new WxLoginEvent("wx-code-1"));
        assertEquals("wx-code-1", awaitRequest("weixin", "weixinlogin").param("code"));
        settle();
        // The weixinlogin answer for wx-code-1 is not turned into a session: the account must bind
        // a phone first.
        assertFalse(UserSession.getInstance().isLoggedIn(login));
        PhoneBindingActivity binding = follow(login, PhoneBindingActivity.class);

        type(binding, R.id.et_register_phone, "13700000003");
        click(binding, R.id.btn_get_verify_code);
        assertEquals("13700000003", awaitRequest("common", "regmessage").param("mobile"));
        fillPasswords(binding, "1234", "abc123", "abc123");
        click(binding, R.id.btn_register);
        BackendServer.Request sent = awaitRequest("search", "binding");
        // The binding request uses token1004 from the WeChat answer, even though no session has
        // been saved yet.
        assertEquals("token1004", sent.param("token"));
        assertEquals("13700000003", sent.param("mobile"));
        assertEquals("1234", sent.param("mcode"));
        assertEquals("abc123", sent.param("password"));
        assertNull(sent.query.get("password")); // in the body, not in the logged URL
        awaitSession("token1004", 3);
        // Both the binding screen and the login screen beneath it must close once the session
        // exists.
        assertTrue(binding.isFinishing() && login.isFinishing());
        assertStarted(binding, MainActivity.class);
    }

    @Test
    public void a4_registerWithSmsCodeSavesSessionAndOpensMain() {
        PhoneLoginActivity login = launch(PhoneLoginActivity.class);
        // The right-hand action of the phone login screen opens registration.
        click(login, R.id.btn_right_go);
        RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.et_register_nickname, "小周");
        type(register, R.id.et_register_phone, "13900000002");
        click(register, R.id.btn_get_verify_code);
        assertEquals("13900000002", awaitRequest("common", "regmessage").param("mobile"));
        fillPasswords(register, "5678", "abc123", "abc123");
        click(register, R.id.btn_register);
        BackendServer.Request sent = awaitRequest("common", "regisiter");
        assertEquals("小周", sent.param("username"));
        assertEquals("5678", sent.param("mcode"));
        assertEquals("abc123", sent.param("password"));
        awaitSession("token1002", 4);
        assertTrue(register.isFinishing());
        // This next screen is read from the application's queue rather than from the register
        // screen's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void a5_resetForgottenPasswordShowsDoneAndCloses() {
        PhoneLoginActivity login = launch(PhoneLoginActivity.class);
        click(login, R.id.tv_login_forget_password);
        RetrievePasswordActivity reset = follow(login, RetrievePasswordActivity.class);
        type(reset, R.id.et_retrieve_password_phone, "13800000001");
        click(reset, R.id.btn_get_verify_code);
        assertEquals("13800000001", awaitRequest("common", "formessage").param("mobile"));
        type(reset, R.id.et_retrieve_password_verify_code, "2468");
        type(reset, R.id.et_retrieve_password_new_password, "new123");
        type(reset, R.id.et_retrieve_password_new_password_again, "new123");
        click(reset, R.id.btn_retrieve_password_confirm_modify);
        BackendServer.Request sent = awaitRequest("common", "editpassword");
        assertEquals("new123", sent.param("password"));
        assertEquals("2468", sent.param("mcode"));
        // Waiting for the screen to close first ensures the success toast has already been shown.
        awaitFinishing(reset);
        assertEquals(reset.getString(R.string.retrieve_password_modify_success), lastToast());
        // Resetting a password must not log the user in.
        assertFalse(UserSession.getInstance().isLoggedIn(reset));
    }

    @Test
    public void a6_welcomeScreenAfterSplashOffersThreeWaysIn() {
        SplashActivity splash = launch(SplashActivity.class);
        // Five seconds of main-looper time let the splash screen's delayed move to the welcome
        // screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LoginActivity welcome = follow(splash, LoginActivity.class);
        click(welcome, R.id.tv_login_with_phone);
        follow(welcome, PhoneLoginActivity.class);
        click(welcome, R.id.tv_login_register);
        follow(welcome, RegisterActivity.class);
        // Looking around enters the main screen without a session, and the welcome screen closes.
        click(welcome, R.id.tv_login_have_a_look);
        assertStarted(welcome, MainActivity.class);
        assertTrue(welcome.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn(welcome));
    }

    @Test
    public void a7_weiboLoginSavesSessionAndOpensMain() {
        LoginActivity welcome = launch(LoginActivity.class);
        click(welcome, R.id.iv_login_weibo);
        // The Weibo access token and uid are sent to weibo/weibologin, and the session is stored
        // with login type 2.
        BackendServer.Request sent = awaitRequest("weibo", "weibologin");
        assertEquals("weibo-access-token-000001", sent.param("access_token"));
        assertEquals("1000000001", sent.param("uid"));
        awaitSession("token1006", 2);
        assertStarted(welcome, MainActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void a8_qqLoginSavesSessionAndOpensMain() {
        LoginActivity welcome = launch(LoginActivity.class);
        click(welcome, R.id.iv_login_qq);
        // The QQ access token and openid are sent to qq/qqlogin, and the session is stored with
        // login type 1.
        BackendServer.Request sent = awaitRequest("qq", "qqlogin");
        assertEquals("qq-access-token-000001", sent.param("access_token"));
        assertEquals("qq-openid-000001", sent.param("openid"));
        awaitSession("token1005", 1);
        assertStarted(welcome, MainActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void a9_logoutClearsSessionAndOpensPhoneLogin() {
        logIn();
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.btn_mine_settings_logout);
        // Logout must send the current token-1 before the session is cleared.
        assertEquals("token-1", awaitRequest("common", "loginout").param("token"));
        assertFalse(UserSession.getInstance().isLoggedIn(settings));
        assertTrue(settings.isFinishing());
        assertStarted(settings, PhoneLoginActivity.class);
    }

    @Test
    public void a10_boundAccountsListAndWechatBind() {
        logIn();
        installWeChat();
        MyAccountActivity account = launch(MyAccountActivity.class);
        assertEquals("token-1", awaitRequest("search", "obtainbinding").param("token"));
        settle();
        // The bound phone is shown masked, keeping the first three and last four digits.
        assertTrue(screenText(account).contains("138****0000"));
        Button wechat = view(account, R.id.btn_mine_bind_wechat);
        // Before binding, the WeChat button reads mine_bind.
        assertEquals(account.getString(R.string.mine_bind), wechat.getText().toString());

        click(account, R.id.btn_mine_bind_wechat);
        // Binding sends the WeChat openid and nickname to search/obtain.
        BackendServer.Request sent = awaitRequest("search", "obtain");
        assertEquals("wx-openid-000001", sent.param("openid"));
        assertEquals("测试用户", sent.param("nickname"));
        settle();
        assertEquals(account.getString(R.string.binding_my_account_ok), lastToast());
        assertEquals(account.getString(R.string.mine_binded), wechat.getText().toString());
        // After a bind succeeds the button reads mine_binded and is disabled, so it cannot bind
        // twice.
        assertFalse(wechat.isEnabled());
    }

    @Test
    public void a11_bindPhoneSendsCodeAndBindsThenShowsThePhone() {
        tv.v51.android.model.UserBean user = new tv.v51.android.model.UserBean();
        user.id = "1003";
        user.token = "token1003";
        // A session set up directly with token1003 and TYPE_3, the same login type a2's WeChat
        // login stores.
        UserSession.getInstance().login(RuntimeEnvironment.getApplication(), user, UserSession.TYPE_3);
        // Answering obtainbinding with a failure leaves the screen with nothing bound, so the
        // bind-phone button can be used.
        BackendServer.reply("search", "obtainbinding", BackendServer.CODE_FAILED, "暂无绑定");
        MyAccountActivity account = launch(MyAccountActivity.class);
        awaitRequest("search", "obtainbinding");
        settle();
        click(account, R.id.btn_mine_bind_phone);
        BindPhoneActivity bind = follow(account, BindPhoneActivity.class);

        type(bind, R.id.et_mine_phone, "13712345678");
        click(bind, R.id.btn_get_verify_code);
        // The code request sends the session's token together with the typed phone.
        BackendServer.Request code = awaitRequest("search", "mcode");
        assertEquals("token1003", code.param("token"));
        assertEquals("13712345678", code.param("mobile"));
        type(bind, R.id.et_mine_verify_code, "1357");
        click(bind, R.id.btn_mine_bind);
        BackendServer.Request sent = awaitRequest("search", "binding");
        assertEquals("13712345678", sent.param("mobile"));
        assertEquals("1357", sent.param("mcode"));
        settle();
        // A successful bind moves on to setting a password instead of returning at once.
        Intent toPassword = shadowOf(bind).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), toPassword.getComponent().getClassName());

        // Once the password is set, the password screen answers RESULT_OK with the intent that carried the
        // phone; the result goes back up to the account screen.
        shadowOf(bind).receiveResult(toPassword, Activity.RESULT_OK, toPassword);
        // The bind screen must close as soon as the password screen answers RESULT_OK.
        assertTrue(bind.isFinishing());
        // The account screen started the bind screen for a result; that request is what the result
        // below answers.
        Intent toBind = shadowOf(account).getNextStartedActivityForResult().intent;
        shadowOf(account).receiveResult(toBind, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        // The forwarded phone 13712345678 must appear masked as 137****5678, and the bind-phone
        // button is then disabled.
        assertTrue(screenText(account).contains("137****5678"));
        assertFalse(((Button) view(account, R.id.btn_mine_bind_phone)).isEnabled());
    }

    @Test
    public void a12_setPasswordAfterBindingRefusesMismatchThenReturnsThePhone() {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class);
        // The password screen reads the phone from the phone extra and hands it back in its
        // result.
        intent.putExtra("phone", "13712345678");
        SetPasswordActivity set = launch(SetPasswordActivity.class, intent);
        type(set, R.id.et_register_password, "abc123");
        type(set, R.id.et_register_password_again, "abc124");
        click(set, R.id.btn_confirm);
        assertEquals(set.getString(R.string.retrieve_password_twice_not_same), lastToast());
        // On a mismatch the first password field is cleared, unlike the reset screen, which clears
        // the second.
        assertEquals("", ((EditText) view(set, R.id.et_register_password)).getText().toString());
        settle();
        assertNull(BackendServer.lastRequest("search", "bindingpwd"));

        type(set, R.id.et_register_password, "abc123");
        type(set, R.id.et_register_password_again, "abc123");
        click(set, R.id.btn_confirm);
        BackendServer.Request sent = awaitRequest("search", "bindingpwd");
        assertEquals("token-1", sent.param("token"));
        assertEquals("abc123", sent.param("password"));
        assertEquals("abc123", sent.param("repassword"));
        // Both fields must travel in the form body; the message lists the query keys if the check
        // fails.
        assertTrue(sent.query.keySet().toString(), sent.form.containsKey("password") && sent.form.containsKey("repassword"));
        awaitFinishing(set);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // The result carries the phone back unchanged, which the bind screen passes up to the
        // account screen in a11.
        assertEquals("13712345678", shadowOf(set).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void a4_verifyCodeRefusesEmptyPhoneKeepsButtonOnFailureAndCountsDown() {
        RegisterActivity register = launch(RegisterActivity.class);
        Button getCode = view(register, R.id.btn_get_verify_code);
        // With no phone typed, the click only shows a toast and sends nothing.
        click(register, R.id.btn_get_verify_code);
        assertEquals(register.getString(R.string.register_input_phone_hint), lastToast());
        settle();
        assertNull(BackendServer.lastRequest("common", "regmessage"));

        // Set before the click, so the next regmessage request gets this failure message as its
        // toast.
        BackendServer.reply("common", "regmessage", BackendServer.CODE_FAILED, "手机号已注册");
        type(register, R.id.et_register_phone, "13900000002");
        click(register, R.id.btn_get_verify_code);
        awaitRequest("common", "regmessage");
        settle();
        assertEquals("手机号已注册", lastToast());
        // A failed send keeps the button enabled so the user can try again.
        assertTrue(getCode.isEnabled());

        // After reset, the next regmessage request is answered with success.
        BackendServer.reset();
        click(register, R.id.btn_get_verify_code);
        awaitRequest("common", "regmessage");
        settle();
        assertEquals(register.getString(R.string.register_send_success), lastToast());
        assertFalse(getCode.isEnabled());
        // A successful send disables the button and starts the countdown at 59.
        assertEquals(register.getString(R.string.register_get_verify_code_countdown, 59), getCode.getText().toString());
        // Idling one second at a time, 59 times, lets each posted tick run; after the last one the
        // button must be enabled again with its original text.
        for (int i = 0; i < 59; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(getCode.isEnabled());
        assertEquals(register.getString(R.string.register_get_verify_code), getCode.getText().toString());
    }

    @Test
    public void a5_checkInputRefusesEachBadFieldInOrderAndSendsNothing() {
        RetrievePasswordActivity reset = launch(RetrievePasswordActivity.class);
        type(reset, R.id.et_retrieve_password_phone, "13800000001");
        click(reset, R.id.btn_retrieve_password_confirm_modify);
        // The checks run in field order: the verify code is checked first, with the phone already
        // filled.
        assertEquals(reset.getString(R.string.register_input_verify_code_hint), lastToast());
        type(reset, R.id.et_retrieve_password_verify_code, "2468");
        click(reset, R.id.btn_retrieve_password_confirm_modify);
        assertEquals(reset.getString(R.string.register_input_password_hint), lastToast());
        // Seventeen characters are refused for length, so the password's upper bound is below 17,
        // as a1 shows five is below the lower bound.
        type(reset, R.id.et_retrieve_password_new_password, "12345678901234567");
        click(reset, R.id.btn_retrieve_password_confirm_modify);
        assertEquals(reset.getString(R.string.login_toast_password_length), lastToast());
        type(reset, R.id.et_retrieve_password_new_password, "abc123");
        click(reset, R.id.btn_retrieve_password_confirm_modify);
        assertEquals(reset.getString(R.string.register_input_password_again_hint), lastToast());
        type(reset, R.id.et_retrieve_password_new_password_again, "abc321");
        click(reset, R.id.btn_retrieve_password_confirm_modify);
        assertEquals(reset.getString(R.string.retrieve_password_twice_not_same), lastToast());
        // On a mismatch the repeat field is cleared and the screen stays open.
        assertEquals("", ((EditText) view(reset, R.id.et_retrieve_password_new_password_again)).getText().toString());
        settle();
        // No refusal in the sequence may have sent the edit request.
        assertNull(BackendServer.lastRequest("common", "editpassword"));
        assertFalse(reset.isFinishing());
    }

    /** The next screen the app asked for (not started here: the main screen is other areas' work). */
    private static void assertStarted(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Compares against null when nothing was started, so the failure names the expected screen
        // instead of throwing.
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
    }

    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package under WeChat's package name makes the package manager report
        // WeChat as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * The register and phone binding screens share these field ids, so one helper fills both.
     */
    private static void fillPasswords(Activity screen, String code, String password, String again) {
        type(screen, R.id.et_register_verify_code, code);
        type(screen, R.id.et_register_password, password);
        type(screen, R.id.et_register_password_again, again);
    }

    private static void awaitSession(final String token, final int type) {
        // Polled until the stored token equals the expected one; only then is the login type read.
        await("session " + token, () -> token.equals(UserSession.getInstance().getToken(RuntimeEnvironment.getApplication())));
        assertEquals(type, UserSession.getInstance().getSession(RuntimeEnvironment.getApplication()).loginType);
    }

    private static void awaitFinishing(final Activity screen) {
        // Polled until the screen is finishing; the simple class name labels the wait in failure
        // messages.
        await(screen.getClass().getSimpleName() + " closing", screen::isFinishing);
    }
}
