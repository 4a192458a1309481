/*
 * Robolectric tests that run the shop-management screens as a logged-in owner, against the
 * BackendServer fake. They cover opening a shop, product lists and row actions, flash-sale times,
 * adding a product, shop info, banner and notice, the certifications, and shipping a sold order.
 * Each test calls logIn, starts a screen through its static start method with the application
 * context, and launches the intent the app asked for. It then waits for backend requests by module
 * and action and acts on views. It checks request parameters, toasts, started intents and what the
 * screen shows. The helpers below share one main looper and clock, BackendServer's recorded
 * requests and the latest toast. Each helper that moves the looper must do so before reading views
 * or dialogs, or nothing has been laid out yet.
 */
package tv.v51.android.ui.mine.shopmanage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorio.android.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import tv.v51.android.AppTestCase;
import tv.v51.android.model.UserBean;
import tv.v51.android.ui.mine.OrderManageActivity;
import tv.v51.android.ui.mine.ShopAuthActivity;
import tv.v51.android.ui.mine.ShopManageActivity;
import tv.v51.android.ui.mine.ShopPrivilegeActivity;
import tv.v51.android.ui.mine.commodity.AddCommodityActivity;
import tv.v51.android.ui.mine.order.WriteExpressActivity;
import tv.v51.android.ui.mine.shopauth.AuthOfflineShopActivity;
import tv.v51.android.ui.mine.shopauth.AuthOthersActivity;
import tv.v51.android.ui.mine.shopauth.AuthRealNameActivity;
import tv.v51.android.ui.shop.activity.ChangeBannerActivity;
import tv.v51.android.ui.shop.activity.EditShopActivity;
import tv.v51.android.ui.shop.activity.ModifyNoticeActivity;
import unnamed.OrderListFragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop-management jobs (SM1-SM13), as a shop owner runs them (on a tall screen, so lists show whole). */
@Config(qualifiers = "w360dp-h1200dp")
public class ShopManageJobsTest extends AppTestCase {

    @Test
    public void sm1_openingAShopPaysShopPrivilegeFromTheBalance() {
        logIn();
        ShopPrivilegeActivity.start(RuntimeEnvironment.getApplication(), null);
        ShopPrivilegeActivity privilege = started(ShopPrivilegeActivity.class);
        // The screen loads the balance with creditsExchange before the open-shop button means
        // anything; settle then lets that reply reach the views.
        assertEquals("token-1", awaitRequest("user", "creditsExchange").param("token"));
        settle();
        click(privilege, R.id.btn_ecoer_detail_shop_open_shop);
        BackendServer.Request buy = awaitRequest("order", "buyvip");
        // The privilege is bought for a fixed 120, sent as total_fee with the logged-in token.
        assertEquals("120", buy.param("total_fee"));
        assertEquals("token-1", buy.param("token"));
        awaitToast(privilege.getString(R.string.ecoer_detail_shop_open_success));
    }

    @Test
    public void sm1_aBalanceUnder120IsRefusedAtEveryTap() {
        logIn();
        // The balance is overridden to 50.00, below the 120 price, so every tap has to stop before
        // any order request.
        BackendServer.replyData("user", "creditsExchange", "{\"credits\": \"350\", \"money\": \"50.00\"}");
        ShopPrivilegeActivity.start(RuntimeEnvironment.getApplication(), null);
        ShopPrivilegeActivity privilege = started(ShopPrivilegeActivity.class);
        awaitRequest("user", "creditsExchange");
        settle();
        // The test taps twice, so a refusal that only held for the first tap would fail. Resetting
        // the toast shadow each time means lastToast shows only this tap's toast.
        for (int tap = 0; tap < 2; tap++) {
            org.robolectric.shadows.ShadowToast.reset();
            click(privilege, R.id.btn_ecoer_detail_shop_open_shop);
            assertEquals(privilege.getString(R.string.toast_insufficient_balance), lastToast());
        }
        // Neither tap may have reached the backend: no buyvip request is ever recorded.
        assertNull(BackendServer.lastRequest("order", "buyvip"));
    }

    @Test
    public void sm2_myShopShowsOwnAndDistributionProducts() {
        logIn();
        ShopManageActivity manage = openShopManage();
        BackendServer.Request shop = awaitRequest("common", "getShopById");
        // The uid is the UserBean id "1" set in openShopManage; type "0" asks for the owner's own
        // shop.
        assertEquals("1", shop.param("uid"));
        assertEquals("0", shop.param("type"));
        assertEquals("1", awaitRequest("user", "myShop").param("page"));
        String text = screenText(manage);
        // The shop name, a product name and a stock line all come from the fake backend's myShop
        // reply.
        assertTrue(text, text.contains("木棉乐器铺") && text.contains("吉他变调夹") && text.contains("库存 40"));

        ((ViewPager) view(manage, R.id.vp_shop_manage)).setCurrentItem(1);
        assertEquals("token-1", awaitRequest("user", "myShop2").param("token"));
        awaitText(manage, "民谣口琴（分销）");
    }

    @Test
    public void sm3_pinningUnshelvingEditingAndViewingAProduct() {
        logIn();
        ShopManageActivity manage = openShopManage();
        RecyclerView rows = ownProductRows(manage);
        // The row's action buttons are reached only after its expand control is tapped, so expand
        // comes before every row action below.
        row(rows, 0).findViewById(R.id.btn_product_expand).performClick();
        row(rows, 0).findViewById(R.id.tv_shop_manage_top).performClick();
        // Pinning asks for confirmation in a dialog; the top request for product 301 goes out only
        // after confirm.
        clickDialogText(manage.getString(R.string.view_dialog_confirm));
        assertEquals("301", awaitRequest("user", "top").param("id"));
        awaitToast(manage.getString(R.string.mine_shop_manage_top_success_toast));
        TextView top = row(rows, 0).findViewById(R.id.tv_shop_manage_top);
        // Once the product is pinned, the same button's label becomes the cancel text, so a second
        // tap would unpin it.
        assertEquals(manage.getString(R.string.common_cancel), top.getText().toString());

        row(rows, 0).findViewById(R.id.tv_shop_manage_edit).performClick();
        // Edit starts AddCommodityActivity directly (not for a result), passing the product id as
        // the "id" extra.
        Intent edit = shadowOf(manage).getNextStartedActivity();
        assertEquals(AddCommodityActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("301", edit.getStringExtra("id"));
        row(rows, 1).findViewById(R.id.tv_shop_manage_preview).performClick();
        // Preview of the second row (product 302) passes its id under "product_id" instead.
        assertEquals("302", shadowOf(manage).getNextStartedActivity().getStringExtra("product_id"));

        // Unshelving also needs confirmation; after delPro the row leaves the list, so one row
        // remains.
        row(rows, 1).findViewById(R.id.tv_shop_manage_offline).performClick();
        clickDialogText(manage.getString(R.string.view_dialog_confirm));
        assertEquals("302", awaitRequest("user", "delPro").param("id"));
        settle();
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void sm4_flashSaleWindowIsPickedAndSaved() {
        logIn();
        ShopManageActivity manage = openShopManage();
        RecyclerView rows = ownProductRows(manage);
        row(rows, 0).findViewById(R.id.btn_product_expand).performClick();
        row(rows, 0).findViewById(R.id.tv_shop_manage_buying).performClick();
        // The flash-sale button opens SetBuyingTimeActivity for the first row's product, 301,
        // which is sent as id on save.
        SetBuyingTimeActivity buying = follow(manage, SetBuyingTimeActivity.class);
        // Months are zero-based as in GregorianCalendar: (2027, 0, 15, 10, 30) is shown as
        // 2027-01-15 10:30.
        pickTime(buying, R.id.tv_set_buying_start_time, 2027, 0, 15, 10, 30);
        pickTime(buying, R.id.tv_set_buying_end_time, 2027, 0, 20, 22, 0);
        String text = screenText(buying);
        assertTrue(text, text.contains("2027-01-15 10:30") && text.contains("2027-01-20 22:00"));

        click(buying, R.id.btn_set_buying_save);
        BackendServer.Request sent = awaitRequest("user", "seckill");
        assertEquals("301", sent.param("id"));
        assertEquals("token-1", sent.param("token"));
        // Times are sent as whole seconds since the epoch. The expected value is the same
        // calendar's millis divided by 1000, in the default time zone, so both sides agree
        // whatever the zone.
        assertEquals(String.valueOf(new GregorianCalendar(2027, 0, 15, 10, 30).getTimeInMillis() / 1000), sent.param("start_time"));
        assertEquals(String.valueOf(new GregorianCalendar(2027, 0, 20, 22, 0).getTimeInMillis() / 1000), sent.param("end_time"));
        await("the time screen closes", finished(buying));
    }

    @Test
    public void sm5_addingAProductUploadsPicturesThenSendsIt() throws IOException {
        logIn();
        AddCommodityActivity add = openAddCommodity();
        type(add, R.id.et_add_commodity_name, "入门尤克里里");
        type(add, R.id.et_add_commodity_price, "199");
        type(add, R.id.et_add_commodity_stock, "15");
        type(add, R.id.et_add_commodity_carriage, "10");
        // The category dialog lists the names from the classify reply. Choosing 乐器 and then 弦乐器
        // sends their ids, 1 and 11, as cate1 and cate2.
        click(add, R.id.tv_add_commodity_classify);
        clickDialogText("乐器");
        click(add, R.id.tv_add_commodity_other);
        clickDialogText("弦乐器");
        addTag(add, R.id.view_flow_layout, "原木色");
        addTag(add, R.id.standard_flow_layout, "23寸");
        pickPictures(add, R.id.iv_add_commodity_pic, picture("main.jpg"));
        pickPictures(add, R.id.iv_add_commodity_describe_pic, picture("desc.jpg"));
        click(add, R.id.iv_add_commodity_describe_text);
        // The describe-text button starts an editor for a result, and the test answers it with a
        // "text" extra in place of typing there.
        ShadowActivity.IntentForResult textRequest = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(textRequest.intent, Activity.RESULT_OK, new Intent().putExtra("text", "桃花心木面板，音色温暖。"));

        click(add, R.id.tv_customer_submit);
        BackendServer.Request product = awaitRequest("index", "addpro");
        List<BackendServer.FilePart> uploads = new ArrayList<>();
        // Each picture goes up in its own upfile request, so the files are gathered across every
        // recorded request before counting.
        for (BackendServer.Request request : BackendServer.requests()) {
            if ("upfile".equals(request.action)) {
                assertEquals("image", request.param("type"));
                uploads.addAll(request.files);
            }
        }
        assertEquals(2, uploads.size());
        // The first upload is the main picture: its size matches main.jpg's length on disk, so
        // uploads follow the order the pictures were added.
        assertEquals(new File(add.getCacheDir(), "main.jpg").length(), uploads.get(0).size());
        assertEquals("入门尤克里里", product.param("proname"));
        assertEquals("199", product.param("price"));
        assertEquals("15", product.param("stock"));
        assertEquals("10", product.param("postage"));
        assertEquals("1", product.param("cate1"));
        assertEquals("11", product.param("cate2"));
        // Only the suffix is checked, so proimg may carry any path before main.jpg.
        assertTrue(product.param("proimg"), product.param("proimg").endsWith("main.jpg"));
        assertTrue(product.param("wai1"), product.param("wai1").contains("原木色"));
        assertTrue(product.param("gui1"), product.param("gui1").contains("23寸"));
        String description = product.param("prodescription");
        // The description joins the describe picture and the typed text into one value.
        assertTrue(description, description.contains("desc.jpg") && description.contains("音色温暖"));
        awaitToast(add.getString(R.string.mine_add_commodity_submit_successed));
        assertTrue(add.isFinishing());
    }

    @Test
    public void sm5_aMainPictureOverFiveMegabytesIsRefusedBeforeSending() throws IOException {
        logIn();
        AddCommodityActivity add = openAddCommodity();
        type(add, R.id.et_add_commodity_name, "入门尤克里里");
        type(add, R.id.et_add_commodity_price, "199");
        type(add, R.id.et_add_commodity_stock, "15");
        // setLength makes a 6 MiB file without writing pixels; the check at submit reads only the
        // size, above the 5 MB limit.
        File big = new File(add.getCacheDir(), "big.jpg");
        RandomAccessFile file = new RandomAccessFile(big, "rw");
        file.setLength(6 * 1024 * 1024);
        file.close();
        pickPictures(add, R.id.iv_add_commodity_pic, big);
        click(add, R.id.tv_customer_submit);
        settle();
        assertEquals(add.getString(R.string.common_picture_less_than_5m_hint), lastToast());
        // The size check stops the submit before any upload, so neither upfile nor addpro is
        // recorded.
        assertNull(BackendServer.lastRequest("common", "upfile"));
        assertNull(BackendServer.lastRequest("index", "addpro"));
    }

    @Test
    public void sm6_shopNameAndAvatarAreSavedAndShownOnTheShop() throws IOException {
        logIn();
        ShopManageActivity manage = openShopManage();
        ShadowActivity.IntentForResult request = openEditShop(manage);
        // Robolectric records the for-result start without running it, so the edit screen is
        // launched by hand from the recorded intent.
        EditShopActivity edit = launch(EditShopActivity.class, request.intent);
        assertEquals("token-1", awaitRequest("user", "myShopInfo").param("token"));
        File avatar = picture("avatar.jpg");
        pickPictures(edit, R.id.ll_ecoer_shop_info_avatar, avatar);
        EditText name = view(edit, R.id.et_ecoer_shop_info_name);
        name.setText("木棉乐器铺·旗舰店");
        click(edit, R.id.btn_save);
        BackendServer.Request sent = awaitRequest("user", "editMyShop");
        assertEquals("木棉乐器铺·旗舰店", sent.param("shop_name"));
        assertEquals(1, sent.files.size());
        // The avatar travels as a file part named shop_avatar in the editMyShop request itself,
        // not through a separate upload.
        assertEquals("shop_avatar", sent.files.get(0).name);
        assertEquals(avatar.length(), sent.files.get(0).size());
        await("the edit screen closes", finished(edit));

        // The edit screen's result code and intent are handed back to the manage screen, which
        // then shows the new name.
        shadowOf(manage).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        awaitText(manage, "木棉乐器铺·旗舰店");
    }

    @Test
    public void sm7_bannerPictureIsUploadedAndHandedBack() throws IOException {
        logIn();
        EditShopActivity edit = launch(EditShopActivity.class, openEditShop(openShopManage()).intent);
        click(edit, R.id.tv_ecoer_shop_info_bgimg);
        // The banner screen is started for a result from the edit screen and launched from that
        // recorded intent.
        ChangeBannerActivity banner = launch(ChangeBannerActivity.class, shadowOf(edit).getNextStartedActivityForResult().intent);
        File picture = picture("banner.jpg");
        pickPictures(banner, R.id.iv_shop_banner, picture);
        click(banner, R.id.btn_confirm_change_banner);
        BackendServer.Request sent = awaitRequest("user", "editMyShop");
        assertEquals(1, sent.files.size());
        assertEquals("shop_img", sent.files.get(0).name);
        assertEquals(picture.length(), sent.files.get(0).size());
        await("the banner screen closes", finished(banner));
        assertEquals("file://" + picture.getPath(), shadowOf(banner).getResultIntent().getStringExtra(ChangeBannerActivity.BANNER_PATH));
    }

    @Test
    public void sm8_noticeIsSavedAndHandedBack() {
        logIn();
        EditShopActivity edit = launch(EditShopActivity.class, openEditShop(openShopManage()).intent);
        click(edit, R.id.tv_ecoer_shop_info_announcement);
        ModifyNoticeActivity notice = launch(ModifyNoticeActivity.class, shadowOf(edit).getNextStartedActivityForResult().intent);
        ((EditText) view(notice, R.id.et_shop_notice)).setText("元旦期间全场九折。");
        click(notice, R.id.btn_save);
        BackendServer.Request sent = awaitRequest("user", "editMyShop");
        assertEquals("元旦期间全场九折。", sent.param("shop_notice"));
        // The shop name from the myShopInfo reply goes back unchanged next to the new notice.
        assertEquals("木棉乐器铺", sent.param("shop_name"));
        await("the notice screen closes", finished(notice));
        assertEquals("元旦期间全场九折。", shadowOf(notice).getResultIntent().getStringExtra(ModifyNoticeActivity.EXTRA_NOTICE));
    }

    @Test
    public void sm9_certificationOptionsFollowTheShopStatus() {
        logIn();
        ShopAuthActivity auth = openShopAuth();
        // Row 1's certification is already done per the myShopInfo reply. Tapping it only shows
        // the authenticated toast and starts nothing.
        row((RecyclerView) view(auth, R.id.common_content), 1).findViewById(R.id.rl_shop_auth).performClick();
        assertEquals(auth.getString(R.string.common_authenticated), lastToast());
        assertNull(shadowOf(auth).getNextStartedActivity());
        row((RecyclerView) view(auth, R.id.common_content), 0).findViewById(R.id.rl_shop_auth).performClick();
        follow(auth, AuthRealNameActivity.class);
    }

    @Test
    public void sm10_realNameCertificationSendsNameNumberAndPhoto() throws IOException {
        logIn();
        ShopAuthActivity auth = openShopAuth();
        row((RecyclerView) view(auth, R.id.common_content), 0).findViewById(R.id.rl_shop_auth).performClick();
        AuthRealNameActivity realName = follow(auth, AuthRealNameActivity.class);
        type(realName, R.id.et_shop_auth_realname_idcard_name, "林小雨");
        // Name and number are free text; the test checks they are sent unchanged as realname and
        // identitycard.
        type(realName, R.id.et_shop_auth_realname_idcard_number, "440106199001011234");
        File photo = picture("idcard.jpg");
        pickPictures(realName, R.id.btn_shop_auth_realname_select_picture, photo);
        click(realName, R.id.btn_shop_auth_realname_submit);
        BackendServer.Request sent = awaitRequest("user", "idCard");
        assertEquals("林小雨", sent.param("realname"));
        assertEquals("440106199001011234", sent.param("identitycard"));
        assertEquals(1, sent.files.size());
        // The ID photo is a file part named photo, inside the idCard request.
        assertEquals("photo", sent.files.get(0).name);
        assertEquals(photo.length(), sent.files.get(0).size());
        awaitToast(realName.getString(R.string.mine_shop_auth_submit_success));
    }

    @Test
    public void sm11_offlineShopCertificationSendsBothPhotos() throws IOException {
        logIn();
        // The second argument is the title text shown by the screen.
        AuthOfflineShopActivity.start(RuntimeEnvironment.getApplication(), "实体店认证");
        AuthOfflineShopActivity offline = started(AuthOfflineShopActivity.class);
        File idCard = picture("faren.jpg");
        File license = picture("license.png");
        pickPictures(offline, R.id.btn_shop_auth_offline_idcard_select_picture, idCard);
        pickPictures(offline, R.id.btn_shop_auth_offline_license_select_picture, license);
        click(offline, R.id.btn_shop_auth_offline_submit);
        BackendServer.Request sent = awaitRequest("user", "shitirenzheng");
        assertEquals(2, sent.files.size());
        // Parts keep the order the pictures were picked: the legal person's ID first, then the
        // licence.
        assertEquals("farenshenfenzheng", sent.files.get(0).name);
        assertEquals(idCard.length(), sent.files.get(0).size());
        assertEquals("farenyingyezhizhao", sent.files.get(1).name);
        // The licence keeps its .png file name, so the part name and file name are separate
        // values.
        assertEquals("license.png", sent.files.get(1).filename);
        awaitToast(offline.getString(R.string.mine_shop_auth_submit_success));
    }

    @Test
    public void sm12_otherCertificationTypesShowHowToApply() {
        logIn();
        ShopAuthActivity auth = openShopAuth();
        row((RecyclerView) view(auth, R.id.common_content), 2).findViewById(R.id.rl_shop_auth).performClick();
        AuthOthersActivity others = follow(auth, AuthOthersActivity.class);
        String text = screenText(others);
        assertTrue(text, text.contains("其他认证") && text.contains("联系客服"));
    }

    @Test
    public void sm13_shippingASoldOrderSendsTheExpressAndMarksItShipped() {
        logIn();
        UserBean me = new UserBean();
        // id "1" and ifvip "1" are the fields set on the user that opens order management.
        me.id = "1";
        me.ifvip = "1";
        OrderManageActivity.start(RuntimeEnvironment.getApplication(), me);
        OrderManageActivity manage = started(OrderManageActivity.class);
        assertEquals("token-1", awaitRequest("search", "orderguanli").param("token"));
        // The order number comes from the fake orderguanli reply; waiting for it means the sold
        // list has rows.
        awaitText(manage, "S20261217002");
        RecyclerView rows = soldOrderRows(manage);
        assertTrue(screenText(manage).contains(manage.getString(R.string.mine_order_detail_status_payed_seller)));
        // A paid order shows the seller's ship button as btn_middle, labelled 发货.
        assertEquals("发货", ((TextView) row(rows, 0).findViewById(R.id.btn_middle)).getText().toString());
        row(rows, 0).findViewById(R.id.btn_middle).performClick();

        ShadowActivity.IntentForResult request = shadowOf(manage).getNextStartedActivityForResult();
        WriteExpressActivity express = launch(WriteExpressActivity.class, request.intent);
        type(express, R.id.et_express_company, "顺丰速运");
        type(express, R.id.et_express_number, "SF2026121801");
        click(express, R.id.btn_confirm_express);
        BackendServer.Request sent = awaitRequest("user", "kuaidi");
        // 601 is the order's id from the fake reply, sent as id next to the company and tracking
        // number.
        assertEquals("601", sent.param("id"));
        assertEquals("顺丰速运", sent.param("kaidicompay"));
        assertEquals("SF2026121801", sent.param("kuaidicode"));
        await("the express screen closes", finished(express));
        // Returning the express screen's result to the order screen is what turns the row's status
        // to shipped.
        shadowOf(manage).receiveResult(request.intent, shadowOf(express).getResultCode(), shadowOf(express).getResultIntent());
        TextView status = row(rows, 0).findViewById(R.id.tv_order_status);
        assertEquals(manage.getString(R.string.mine_order_detail_status_sended), status.getText().toString());
    }

    private static ShopManageActivity openShopManage() {
        // The UserBean id becomes the uid of getShopById. Waiting for a product name means the
        // first product page has loaded and laid out.
        UserBean me = new UserBean();
        me.id = "1";
        me.username = "小林";
        ShopManageActivity.start(RuntimeEnvironment.getApplication(), me);
        ShopManageActivity manage = started(ShopManageActivity.class);
        awaitText(manage, "手工桃花心木卡林巴");
        return manage;
    }

    private static RecyclerView ownProductRows(ShopManageActivity manage) {
        // The activity keeps more than one ShopManageFragment; the own-product one is picked by
        // its ARG_IS_OWN_PRODUCT argument. Fails with an AssertionError when no such fragment is
        // attached.
        for (Fragment fragment : manage.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShopManageFragment && fragment.getArguments().getBoolean(ShopManageFragment.ARG_IS_OWN_PRODUCT)) {
                return fragment.getView().findViewById(R.id.common_content);
            }
        }
        throw new AssertionError("no own-product list");
    }

    /** Taps "edit" on my shop once the shop has loaded; the edit screen is asked for a result. */
    private static ShadowActivity.IntentForResult openEditShop(ShopManageActivity manage) {
        // Clicking edit before getShopById's reply is applied would open the screen without shop
        // data, so the test waits and settles first. The IntentForResult is returned so the caller
        // can launch it and later feed its result back.
        awaitRequest("common", "getShopById");
        settle();
        click(manage, R.id.btn_shop_manage_edit);
        return shadowOf(manage).getNextStartedActivityForResult();
    }

    private static ShopAuthActivity openShopAuth() {
        // The myShopInfo reply carries the certification statuses that decide what each row does
        // when tapped.
        ShopAuthActivity.start(RuntimeEnvironment.getApplication());
        ShopAuthActivity auth = started(ShopAuthActivity.class);
        assertEquals("token-1", awaitRequest("user", "myShopInfo").param("token"));
        settle();
        return auth;
    }

    private static AddCommodityActivity openAddCommodity() {
        AddCommodityActivity.start(RuntimeEnvironment.getApplication(), null);
        AddCommodityActivity add = started(AddCommodityActivity.class);
        // Waiting for classify and settling fills the category dialogs used by sm5 before anything
        // is tapped.
        assertEquals("token-1", awaitRequest("user", "classify").param("token"));
        settle();
        return add;
    }

    /** Taps the tag row's add control, types the tag and confirms it. */
    private static void addTag(Activity activity, int flowId, String tag) {
        // The add control is taken as the flow layout's last child, with the existing tags before
        // it, so this fails on a layout that puts it elsewhere.
        ViewGroup flow = view(activity, flowId);
        View add = flow.getChildAt(flow.getChildCount() - 1);
        add.findViewById(R.id.tv_add_commodity).performClick();
        ((EditText) add.findViewById(R.id.et_add_commodity_input)).setText(tag);
        add.findViewById(R.id.tv_add_commodity_sure).performClick();
    }

    /** Taps a picture button and answers the picture picker it opens with these files. */
    private static void pickPictures(Activity activity, int buttonId, File... files) {
        click(activity, buttonId);
        // The picture button starts a picker for a result. It is answered with RESULT_OK and a
        // "list" extra of file paths, one per file, in the order given.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", paths));
        // Idling lets the activity finish the work the result posts to the main thread before the
        // caller taps anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File picture(String name) throws IOException {
        // The file is a 16x16 JPEG followed by 2048 zero bytes, so its length is the JPEG's size
        // plus 2048, and uploads are compared by that length.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.write(new byte[2048]);
        out.close();
        return file;
    }

    /** Taps a time field, picks the day on the date dialog and the time on the time dialog it leads to, confirming each. */
    private static void pickTime(Activity activity, int fieldId, int year, int month, int day, int hour, int minute) {
        click(activity, fieldId);
        // The picker dialogs live in the platform fragment manager, not the support one, and are
        // found by the tags SetBuyingTimeActivity declares.
        DatePickerDialog date = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag(SetBuyingTimeActivity.DATE_PICKER_TAG);
        date.onDayOfMonthSelected(year, month, day);
        date.getDialog().findViewById(R.id.mdtp_ok).performClick();
        // Confirming the date is what opens the time dialog, so the looper must idle before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag(SetBuyingTimeActivity.TIME_PICKER_TAG);
        ((RadialPickerLayout) time.getDialog().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(hour, minute));
        time.getDialog().findViewById(R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView soldOrderRows(OrderManageActivity manage) {
        // fragmentView is AppTestCase's lookup of the fragment's view; the sold orders use
        // recycler_view, not common_content.
        return fragmentView(manage, OrderListFragment2.class).findViewById(R.id.recycler_view);
    }

    /** The row at this position, once the list has been laid out again after a change. */
    private static View row(RecyclerView rows, int position) {
        // Advancing the clock 100 ms lets pending layout passes run. Without that,
        // findViewHolderForAdapterPosition returns null for a row not yet bound, and itemView
        // throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickDialogText(String text) {
        // The latest dialog is taken before idling, then idled 100 ms so its views are laid out
        // before the search.
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("no " + text + " in the dialog", clickIn(dialog.getWindow().getDecorView(), text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean clickIn(View view, String text) {
        // Depth-first search for a TextView whose whole text equals the target. From the match it
        // climbs to the first view with a click listener, since rows often hold the click and not
        // the label.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            View clickable = view;
            while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            // Returns what performClick returns, true only when a listener ran, so a match with no
            // clickable ancestor counts as not found.
            return clickable.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickIn(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Launches the activity that the app asked the system for (from a non-activity context). */
    private static <T extends Activity> T started(Class<T> expected) {
        // Starts made with the application context are recorded on the application's shadow, not
        // on an activity's. The class check fails the test when the app opened another screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(expected, next);
    }

    /** As AppTestCase's, but lets the clock move too, so the lists lay out their rows. */
    protected static void awaitText(final Activity activity, final String text) {
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the clock 20 ms, which lets list animations and delayed layouts
                // progress between checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return screenText(activity).contains(text);
            }
        });
    }

    private static void awaitToast(final String text) {
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches the whole text of the most recent toast; an earlier toast with the same
                // text has no effect once a newer one is shown.
                return text.equals(lastToast());
            }
        });
    }

    /**
     * Wrapped as a Callable so await can poll it until the screen calls finish.
     */
    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
