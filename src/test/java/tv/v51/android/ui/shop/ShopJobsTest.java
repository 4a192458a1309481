/*
 * Runs the shop, cart and order flows end to end as a buyer would, driving real activities under
 * Robolectric and checking both the screen and the requests the app sends to the test backend.
 * Each test opens a screen with `started`, `follow` or `launch`, then alternates clicks with
 * awaits that poll until the wanted text, toast or request appears. The helpers share one
 * discipline: after any click that posts work, the main looper is idled or its clock advanced, so
 * list rows are laid out and dialogs are updated before they are read. Payments in these flows end
 * unpaid, so the tests check the request fields, the cancel or error toast and that the order
 * screen finishes.
 */
package tv.v51.android.ui.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorio.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import tv.v51.android.AppTestCase;
import tv.v51.android.model.ProductBean;
import tv.v51.android.model.ShopBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.ui.common.ProductCdActivity;
import tv.v51.android.ui.common.ProductFilterActivity;
import tv.v51.android.ui.main.MainActivity;
import tv.v51.android.ui.mine.FactoryDistributionActivity;
import tv.v51.android.ui.mine.FavoriteProductActivity;
import tv.v51.android.ui.mine.distribution.DistributionShopDetailActivity;
import tv.v51.android.ui.mine.OrderManageActivity;
import tv.v51.android.ui.mine.ShopCartActivity;
import tv.v51.android.ui.mine.order.OrderDetailActivity;
import tv.v51.android.ui.shop.activity.EcoerShopDetailActivity;
import tv.v51.android.ui.shop.activity.InputReceiveAddressActivity;
import tv.v51.android.ui.shop.activity.OrderActivity;
import tv.v51.android.ui.shop.activity.ProductDetailActivity;
import unnamed.OrderListFragment;
import unnamed.WholesaleOrderListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop, cart and order jobs (S1-S15), as a buyer runs them (on a tall screen, so lists show whole). */
@Config(qualifiers = "w360dp-h1200dp")
public class ShopJobsTest extends AppTestCase {

    @Test
    public void s1_productListSortsAndSwitchesToListThenOpensAProduct() {
        // The shop list is started from the application context, so `started` takes it from the
        // application's record of started activities. The first load must ask for the default
        // `hot_desc` order and carry the shop uid "1338" given here.
        ProductFilterActivity.start(RuntimeEnvironment.getApplication(), "商城", null, "1338");
        final ProductFilterActivity shop = started(ProductFilterActivity.class);
        BackendServer.Request first = awaitRequest("index", "productsort");
        assertEquals("hot_desc", first.param("sort"));
        assertEquals("1338", first.param("uid"));
        awaitText(shop, "共2件商品");
        assertTrue(screenText(shop).contains("￥299.00"));

        BackendServer.reset();
        // Opening the sort selector and picking sales order must send a new `sales_desc` request
        // and also relabel the selector with the picked text.
        click(shop, R.id.tv_shop_selected_filter);
        clickText(shop, "销量优先");
        assertEquals("sales_desc", awaitRequest("index", "productsort").param("sort"));
        assertEquals("销量优先", ((TextView) view(shop, R.id.tv_shop_selected_filter)).getText().toString());

        // Switching the display type changes the row layout, so the click goes to
        // `rl_shop_list_item`. In the grid of s2 it goes to `fl_shop_list_item`. Position 1 here
        // is product 212, which the next screen receives as its `product_id` extra.
        click(shop, R.id.iv_shop_display_type);
        awaitText(shop, "尤克里里单板琴");
        RecyclerView list = view(shop, R.id.common_content);
        row(list, 1).findViewById(R.id.rl_shop_list_item).performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("212", next.getStringExtra("product_id"));
    }

    @Test
    public void s2_cdProductsShowInAGridAndOpenAProduct() {
        MainActivity main = openMusicHome();
        // The CD entry on the music home opens a grid whose first search asks for category
        // `cate1`=1 in `hot_desc` order. Row 1 of that grid is product 221.
        click(main, R.id.ll_v51_music_cd);
        ProductCdActivity cds = follow(main, ProductCdActivity.class);
        BackendServer.Request list = awaitRequest("search", "original");
        assertEquals("1", list.param("cate1"));
        assertEquals("hot_desc", list.param("sort"));
        awaitText(cds, "共2件商品");
        assertTrue(screenText(cds).contains("￥128.00"));
        row((RecyclerView) view(cds, R.id.common_content), 1).findViewById(R.id.fl_shop_list_item).performClick();
        Intent next = shadowOf(cds).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("221", next.getStringExtra("product_id"));
    }

    @Test
    public void s3_productPageShowsProductSellerAndDescription() {
        // By the time `openProduct` returns, three requests have been made: the product by id, the
        // seller by id, and the seller's shop with type "1". Each is checked through its last
        // recorded request.
        ProductDetailActivity detail = openProduct();
        assertEquals("201", BackendServer.lastRequest("index", "listproduct").param("id"));
        assertEquals("1338", BackendServer.lastRequest("common", "getinfobyid").param("id"));
        BackendServer.Request shop = BackendServer.lastRequest("common", "getShopById");
        assertEquals("1338", shop.param("uid"));
        assertEquals("1", shop.param("type"));
        String text = screenText(detail);
        assertTrue(text, text.contains("民谣吉他入门教程") && text.contains("￥39.00") && text.contains("库存 100"));
        assertTrue(text, text.contains("从零开始学民谣吉他") && text.contains("小林"));
    }

    @Test
    public void s4_appearanceSpecAndCountGoToTheCart() {
        // Logging in is needed because the cart request carries the session token, checked below
        // as "token-1".
        logIn();
        ProductDetailActivity detail = openProduct();
        click(detail, R.id.btn_product_detail_add_to_shopcart);
        Dialog spec = ShadowDialog.getLatestDialog();
        // The first appearance and the first spec are picked. Then one plus press raises the count
        // from 1 to 2, which is why `num` is "2" in the request.
        clickLabel(spec, R.id.label_product_spec_look, 0);
        clickLabel(spec, R.id.label_product_spec_spec, 0);
        spec.findViewById(R.id.btn_product_spec_count_plus).performClick();
        spec.findViewById(R.id.btn_product_spec_add_to_shopcart).performClick();

        BackendServer.Request add = awaitRequest("search", "addCar");
        assertEquals("201", add.param("id"));
        assertEquals("2", add.param("num"));
        assertEquals("原木色", add.param("waiguan"));
        assertEquals("标准版", add.param("spec"));
        assertEquals("token-1", add.param("token"));
        // Settling lets the reply be handled, so the success toast is shown and the spec dialog is
        // dismissed.
        settle();
        assertEquals(detail.getString(R.string.product_detail_add_to_shop_cart_successfully), lastToast());
        assertTrue(!spec.isShowing());
    }

    @Test
    public void s4_addingWithoutASpecIsRefused() {
        logIn();
        ProductDetailActivity detail = openProduct();
        click(detail, R.id.btn_product_detail_add_to_shopcart);
        Dialog spec = ShadowDialog.getLatestDialog();
        clickLabel(spec, R.id.label_product_spec_look, 0);
        // Only the appearance was picked, so adding is refused before any request. The dialog
        // stays open, exactly one toast is shown, and no `addCar` request is ever recorded.
        spec.findViewById(R.id.btn_product_spec_add_to_shopcart).performClick();
        settle();
        assertEquals(detail.getString(R.string.product_detail_select_spec_toast), lastToast());
        assertEquals(1, org.robolectric.shadows.ShadowToast.shownToastCount());
        assertTrue(spec.isShowing());
        assertEquals(null, BackendServer.lastRequest("search", "addCar"));
    }

    @Test
    public void s4_aCountPastTheStockIsRefused() {
        logIn();
        // The product is built in the test and passed to the page directly, with a stock of "1"
        // and a single spec. One plus press makes the count 2, which exceeds the stock, so the
        // stock toast must appear and nothing may be sent.
        ProductBean product = new ProductBean();
        product.id = "215";
        product.proname = "限量版拨片套装";
        product.price = "19.00";
        product.stock = "1";
        product.useid = "1338";
        product.spec = new String[]{"标准版"};
        UserBean seller = new UserBean();
        seller.id = "1338";
        seller.username = "木棉";
        ShopBean shop = new ShopBean();
        shop.id = "1338";
        ProductDetailActivity.start(RuntimeEnvironment.getApplication(), seller, product, shop);
        ProductDetailActivity detail = started(ProductDetailActivity.class);
        click(detail, R.id.btn_product_detail_add_to_shopcart);
        Dialog spec = ShadowDialog.getLatestDialog();
        clickLabel(spec, R.id.label_product_spec_spec, 0);
        spec.findViewById(R.id.btn_product_spec_count_plus).performClick();
        spec.findViewById(R.id.btn_product_spec_add_to_shopcart).performClick();
        settle();
        assertEquals(detail.getString(R.string.product_detail_store_not_enough), lastToast());
        assertTrue(spec.isShowing());
        assertEquals(null, BackendServer.lastRequest("search", "addCar"));
    }

    @Test
    public void s5_buyingNowSendsTheOrderAndWechatPayLeavesItUnpaid() {
        logIn();
        ProductDetailActivity detail = openProduct();
        // Buy-now skips the cart. With no plus press the count stays 1, and the dialog's buy
        // button leads straight to the order screen.
        click(detail, R.id.btn_product_detail_buy_now);
        Dialog spec = ShadowDialog.getLatestDialog();
        clickLabel(spec, R.id.label_product_spec_look, 0);
        clickLabel(spec, R.id.label_product_spec_spec, 0);
        spec.findViewById(R.id.btn_product_spec_buy_now).performClick();
        OrderActivity order = follow(detail, OrderActivity.class);
        awaitText(order, "收货人：王小明");
        assertTrue(screenText(order).contains("￥39.00"));
        type(order, R.id.et_order_remark, "周末送货");
        // Choosing the wepay option makes the order go out with `pay`=3 and then the `weixindo`
        // request. Cash checkout in s7 sends `pay`=1 instead.
        click(order, R.id.rb_order_wepay_way);
        click(order, R.id.tv_order_pay);

        BackendServer.Request sent = awaitRequest("search", "payorder");
        assertEquals("201", sent.param("id"));
        assertEquals("1", sent.param("num"));
        assertEquals("3", sent.param("pay"));
        assertEquals("周末送货", sent.param("beizhu"));
        assertEquals("原木色", sent.param("waiguan"));
        assertEquals("P20261218003", awaitRequest("order", "weixindo").param("ordercode"));
        // That payment path ends with the install-error toast and the order screen finishing. No
        // `balancedo` request may appear.
        awaitToast(order.getString(R.string.order_pay_install_error));
        assertTrue(order.isFinishing());
        assertEquals(null, BackendServer.lastRequest("order", "balancedo"));
    }

    @Test
    public void s6_receivingAddressIsSavedAndShownOnTheOrder() {
        logIn();
        // A 400 reply to the address query leaves the order without an address, so the screen
        // offers the address input instead.
        BackendServer.reply("search", "getaddress", 400, "暂无地址");
        OrderActivity.start(RuntimeEnvironment.getApplication(), "201", "39.00", 1, "0", "原木色", "标准版");
        OrderActivity order = started(OrderActivity.class);
        awaitRequest("search", "getaddress");
        settle();
        click(order, R.id.tv_order_input_receive_address);
        // The request is kept so that its intent can be used both to launch the input screen and
        // to feed the result back into the order screen further down.
        ShadowActivity.IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
        InputReceiveAddressActivity input = launch(InputReceiveAddressActivity.class, request.intent);
        type(input, R.id.et_receive_address_name, "李雷");
        type(input, R.id.et_receive_address_phone, "13700002222");
        type(input, R.id.et_receive_address_detail, "北京市海淀区中关村大街 1 号");
        click(input, R.id.btn_receive_adress_save);
        BackendServer.Request saved = awaitRequest("user", "saveAddress");
        assertEquals("李雷", saved.param("receiver"));
        assertEquals("13700002222", saved.param("tel"));
        assertEquals("北京市海淀区中关村大街 1 号", saved.param("address"));
        await("the address screen closes", finished(input));

        // Activities launched separately in Robolectric do not pass results to each other. The
        // input screen's result code and intent are therefore delivered to the order screen by
        // hand, and the order screen must then show the new receiver.
        shadowOf(order).receiveResult(request.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        awaitText(order, "收货人：李雷");
        assertTrue(screenText(order).contains("北京市海淀区中关村大街 1 号"));
    }

    @Test
    public void s7_cartChangesCountDeletesAndChecksOutUnpaid() {
        logIn();
        ShopCartActivity.start(RuntimeEnvironment.getApplication());
        ShopCartActivity cart = started(ShopCartActivity.class);
        assertEquals("token-1", awaitRequest("search", "shopcar").param("token"));
        awaitText(cart, "夏夜唱片行");
        RecyclerView rows = view(cart, R.id.recycler_view);
        // Ticking the shop checks its items, so the pay button counts 2 selected items.
        row(rows, 0).findViewById(R.id.rb_shop_cart_shop_name).performClick();
        assertEquals("结算(2)", ((TextView) view(cart, R.id.tv_shop_cart_pay)).getText().toString());
        // The plus press on row 0 sends `incCar` for product 201 with `num`=2, and the total then
        // shows 172.00.
        row(rows, 0).findViewById(R.id.btn_shop_cart_count_plus).performClick();
        BackendServer.Request inc = awaitRequest("search", "incCar");
        assertEquals("201", inc.param("id"));
        assertEquals("2", inc.param("num"));
        awaitText(cart, "合计：￥172.00");
        // Deleting row 2 sends `delCar` for product 202. After settling, the adapter holds 2 rows.
        row(rows, 2).findViewById(R.id.iv_shop_cart_delete).performClick();
        assertEquals("202", awaitRequest("search", "delCar").param("id"));
        settle();
        assertEquals(2, rows.getAdapter().getItemCount());

        // Checkout of the checked items goes through a `creditsExchange` request before the order
        // screen shows. Paying sends the item ids as one JSON array, [201, 212], with `pay`=1. The
        // payment comes back cancelled, so the cancel toast shows and the order screen finishes.
        click(cart, R.id.tv_shop_cart_pay);
        OrderActivity order = follow(cart, OrderActivity.class);
        awaitRequest("user", "creditsExchange");
        awaitText(order, "收货人：王小明");
        assertTrue(screenText(order).contains("￥172.00"));
        click(order, R.id.tv_order_pay);
        BackendServer.Request pay = awaitRequest("search", "paycar");
        assertEquals("[{\"id\":\"201\"},{\"id\":\"212\"}]", pay.param("id"));
        assertEquals("1", pay.param("pay"));
        BackendServer.Request ali = awaitRequest("order", "alido");
        assertEquals("C20261218001", ali.param("ordercode"));
        awaitToast(order.getString(R.string.order_pay_cancel));
        assertTrue(order.isFinishing());
    }

    @Test
    public void s8_myOrdersConfirmReceiptPayUnpaidAndCancel() {
        logIn();
        OrderManageActivity manage = openOrders();
        // Row 0 is the unpaid order 501 and row 1 is the shipped order 502. Which order the middle
        // and right buttons act on depends on that row's status.
        RecyclerView rows = orderRows(manage);
        assertTrue(screenText(manage).contains("待付款") && screenText(manage).contains("已发货"));
        // On the shipped row the middle button confirms receipt, and the row then shows as
        // completed.
        row(rows, 1).findViewById(R.id.btn_middle).performClick();
        assertEquals("502", awaitRequest("user", "successok").param("id"));
        awaitText(manage, "已完成");

        // On the unpaid row the middle button pays. The cancelled payment must leave the order
        // marked unpaid.
        row(rows, 0).findViewById(R.id.btn_middle).performClick();
        assertEquals("P20261216001", awaitRequest("order", "alido").param("ordercode"));
        awaitToast(manage.getString(R.string.order_pay_cancel));
        assertTrue(screenText(manage).contains("待付款"));

        // The right button asks for confirmation first. Confirming sends `delinfo` for 501, and
        // one row remains.
        row(rows, 0).findViewById(R.id.btn_right).performClick();
        clickDialogText(manage.getString(R.string.view_dialog_confirm));
        assertEquals("501", awaitRequest("user", "delinfo").param("id"));
        settle();
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void s8_cancellingAnOrderAfterBackingOutOfAnotherCancelsTheRightOne() {
        // Two unpaid orders, each of which can be cancelled.
        String unpaid = "\"uid\": \"1\", \"proname\": \"民谣吉他入门教程\", \"price\": \"39.00\", \"num\": \"1\","
                + " \"success\": \"0\", \"pay\": \"1\"";
        // Replaces the order list reply before logging in, so the manager loads these two unpaid
        // orders. The reply must be set before the screen opens.
        BackendServer.replyData("search", "userorderguanli",
                "[{\"id\": \"501\", " + unpaid + ", \"shop_name\": {\"shop_name\": \"木棉乐器铺\"}},"
                + " {\"id\": \"503\", " + unpaid + ", \"shop_name\": {\"shop_name\": \"夏夜唱片行\"}}]");
        logIn();
        OrderManageActivity manage = openOrders();
        RecyclerView rows = orderRows(manage);
        // The first order's cancel dialog is backed out of. Confirming the second order's dialog
        // must then send 503, not the 501 the first dialog was opened for.
        row(rows, 0).findViewById(R.id.btn_right).performClick();
        clickDialogText(manage.getString(R.string.common_cancel));
        row(rows, 1).findViewById(R.id.btn_right).performClick();
        clickDialogText(manage.getString(R.string.view_dialog_confirm));
        assertEquals("503", awaitRequest("user", "delinfo").param("id"));
    }

    @Test
    public void s9_orderDetailShowsStatusExpressReceiverAndPrices() {
        logIn();
        OrderManageActivity manage = openOrders();
        // The left button on the shipped row opens its detail page, which queries `orderinfo` for
        // id 502.
        row(orderRows(manage), 1).findViewById(R.id.btn_left).performClick();
        OrderDetailActivity detail = follow(manage, OrderDetailActivity.class);
        assertEquals("502", awaitRequest("user", "orderinfo").param("id"));
        awaitText(detail, "订单状态：已发货");
        String text = screenText(detail);
        assertTrue(text, text.contains("订单编号：P20261210002") && text.contains("快递单号：SF1234567890"));
        assertTrue(text, text.contains("收货人：王小明") && text.contains("卖家：夏夜唱片行"));
        assertTrue(text, text.contains("商品总价：￥50.00") && text.contains("实付款：￥58.00"));
        assertTrue(text, text.contains("外观：精装") && text.contains("请用纸箱包装"));
        // A unit price must appear, and the currency sign must never be shown twice in a row.
        assertTrue(text, text.contains("￥25.00") && !text.contains("￥￥"));
    }

    @Test
    public void s10_wholesaleOrdersConfirmReceiptAndDelete() {
        logIn();
        // A user with the vip flag "1" gets the wholesale list on tab 2. That list lives in
        // `WholesaleOrderListFragment`, so its rows are found through that fragment type.
        OrderManageActivity manage = openOrders("1", 2);
        assertEquals("token-1", awaitRequest("user", "userpifaguanli").param("token"));
        awaitText(manage, "节拍器（批发 20 个）");
        RecyclerView rows = orderRows(manage, WholesaleOrderListFragment.class);
        row(rows, 1).findViewById(R.id.btn_middle).performClick();
        assertEquals("702", awaitRequest("user", "pifasuccessok").param("id"));
        awaitText(manage, "已完成");

        // Here the right button deletes at once, with no confirmation dialog. After the list
        // settles, only 702 remains at row 0.
        row(rows, 0).findViewById(R.id.btn_right).performClick();
        assertEquals("701", awaitRequest("user", "delpifainfo").param("id"));
        settle();
        assertEquals(1, rows.getAdapter().getItemCount());
        // The detail intent carries the order id and an `is_wholesale` flag. That flag makes the
        // detail page query `pifaorderinfo` instead of `orderinfo`.
        row(rows, 0).findViewById(R.id.btn_left).performClick();
        Intent detail = shadowOf(manage).getNextStartedActivity();
        assertEquals("702", detail.getStringExtra("order_id"));
        assertTrue(detail.getBooleanExtra("is_wholesale", false));
        OrderDetailActivity info = launch(OrderDetailActivity.class, detail);
        assertEquals("702", awaitRequest("user", "pifaorderinfo").param("id"));
        awaitText(info, "订单编号：W20261201002");
        assertTrue(screenText(info), screenText(info).contains("节拍器（批发 20 个）") && screenText(info).contains("￥70.00")
                && !screenText(info).contains("￥￥"));
    }

    @Test
    public void s11_shopPrivilegeOrdersShowTheirPayments() {
        logIn();
        // With the vip flag "0", tab 1 lists the shop privilege payments loaded by the `recharge`
        // request.
        OrderManageActivity manage = openOrders("0", 1);
        assertEquals("token-1", awaitRequest("user", "recharge").param("token"));
        awaitText(manage, "订单编号:V20261102001");
        String text = screenText(manage);
        assertTrue(text, text.contains("订单类型:店铺特权") && text.contains("订单金额:120.00") && text.contains("支付方式:余额"));
    }

    @Test
    public void s12_shopPageShowsTheShopAndItsProducts() {
        logIn();
        // The shop page is opened with no shop object and only the uid. It fetches both the shop
        // and its product list.
        EcoerShopDetailActivity.startShopDetail(RuntimeEnvironment.getApplication(), null, "1338");
        EcoerShopDetailActivity shop = started(EcoerShopDetailActivity.class);
        BackendServer.Request info = awaitRequest("common", "getShopById");
        assertEquals("1338", info.param("uid"));
        assertEquals("1", info.param("type"));
        assertEquals("1338", awaitRequest("index", "listproduct").param("uid"));
        awaitText(shop, "全场包邮");
        String text = screenText(shop);
        assertTrue(text, text.contains("木棉乐器铺") && text.contains("商品数量：3"));
        ((AppBarLayout) view(shop, R.id.appbar)).setExpanded(false, false);
        awaitText(shop, "声乐气息训练课");

        RecyclerView products = view(shop, R.id.common_content);
        // Liking the first product sends `guanzhupro` for 201 with type 2. Unliking from the
        // favourites list in s13 uses type 3.
        row(products, 0).findViewById(R.id.fl_product_like).performClick();
        BackendServer.Request like = awaitRequest("index", "guanzhupro");
        assertEquals("201", like.param("themid"));
        assertEquals("2", like.param("type"));
    }

    @Test
    public void s13_favouriteProductsShowAndUnlikingRemovesOne() {
        logIn();
        FavoriteProductActivity.start(RuntimeEnvironment.getApplication());
        FavoriteProductActivity favourites = started(FavoriteProductActivity.class);
        assertEquals("token-1", awaitRequest("index", "guanprolist").param("token"));
        awaitText(favourites, "原创专辑《夏夜》");
        RecyclerView rows = view(favourites, R.id.common_content);
        // Unliking removes the row. After settling, the remaining row 0 is product 202, which is
        // the product the next click opens.
        row(rows, 0).findViewById(R.id.tv_shop_product_like).performClick();
        BackendServer.Request unlike = awaitRequest("index", "guanzhupro");
        assertEquals("211", unlike.param("themid"));
        assertEquals("3", unlike.param("type"));
        settle();
        assertEquals(1, rows.getAdapter().getItemCount());

        row(rows, 0).findViewById(R.id.rl_shop_list_item).performClick();
        Intent next = shadowOf(favourites).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("product_id"));
    }

    @Test
    public void s14_buyingADistributionProductInATierSendsTheWholesaleOrderUnpaid() {
        DistributionShopDetailActivity shop = openFactoryShop();
        // Opening a distribution product first fetches its details, then shows a dialog once
        // settled. Picking tier 5 sets the count to 5, and the order screen shows 840.00.
        row((RecyclerView) view(shop, R.id.common_content), 0).findViewById(R.id.ll_distribution_product_item).performClick();
        assertEquals("901", awaitRequest("user", "goodsdetails").param("id"));
        settle();
        Dialog detail = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.rb_distribution_tier5).performClick();
        detail.findViewById(R.id.btn_distribution_product_buy).performClick();
        OrderActivity order = follow(shop, OrderActivity.class);
        awaitText(order, "收货人：王小明");
        assertTrue(screenText(order).contains("￥840.00"));
        click(order, R.id.tv_order_pay);

        // The wholesale order sends the product as `cpid` and the amount as `jine`, along with the
        // receiver name, and pays with `pay`=1. The reply's order code is then used for the
        // payment request.
        BackendServer.Request sent = awaitRequest("user", "wholesale");
        assertEquals("901", sent.param("cpid"));
        assertEquals("5", sent.param("num"));
        assertEquals("165.0", sent.param("jine"));
        assertEquals("王小明", sent.param("receiver"));
        assertEquals("1", sent.param("pay"));
        assertEquals("W20261218003", awaitRequest("order", "alido").param("ordercode"));
        awaitToast(order.getString(R.string.order_pay_cancel));
        assertTrue(order.isFinishing());
    }

    @Test
    public void s15_factoryDistributionShopsOpenAShopWithItsProducts() {
        DistributionShopDetailActivity shop = openFactoryShop();
        // The shop page fetched its data through the `user`/`shop` request for uid 1501, the first
        // factory shop.
        assertEquals("1501", BackendServer.lastRequest("user", "shop").param("uid"));
        String text = screenText(shop);
        assertTrue(text, text.contains("星河乐器厂直营店") && text.contains("工厂直供") && text.contains("桃花心木尤克里里"));
    }

    /** Opens the factory distribution centre from "my" and, from its first shop, that shop's page. */
    private static DistributionShopDetailActivity openFactoryShop() {
        MainActivity main = openMyTab();
        click(main, R.id.ll_mine_factory_distribution);
        FactoryDistributionActivity factory = follow(main, FactoryDistributionActivity.class);
        // The factory list starts at page 1. Its first row's look button opens that shop's page,
        // and the helper returns only once a product name is shown.
        assertEquals("1", awaitRequest("user", "factoryDistribution").param("page"));
        awaitText(factory, "星河乐器厂直营店");
        row((RecyclerView) view(factory, R.id.common_content), 0).findViewById(R.id.btn_shop_have_a_look).performClick();
        DistributionShopDetailActivity shop = follow(factory, DistributionShopDetailActivity.class);
        awaitRequest("user", "shop");
        awaitText(shop, "桃花心木尤克里里");
        return shop;
    }

    /** Opens product 201 the way a product card does and waits until its page is shown. */
    private static ProductDetailActivity openProduct() {
        // Opening by product and seller ids makes the page load everything itself. Settling after
        // the name appears lets the remaining replies, such as the seller and shop, be handled
        // before the test reads the screen.
        ProductDetailActivity.startById(RuntimeEnvironment.getApplication(), "201", "1338");
        ProductDetailActivity detail = started(ProductDetailActivity.class);
        awaitText(detail, "民谣吉他入门教程");
        settle();
        return detail;
    }

    private static void clickLabel(Dialog dialog, int labelViewId, int index) {
        ((ViewGroup) dialog.findViewById(labelViewId)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static OrderManageActivity openOrders() {
        // These are the default retail orders for a non-vip user on tab 0. The helper waits for
        // the list request and for a shop name from its rows.
        OrderManageActivity manage = openOrders("0", 0);
        assertEquals("token-1", awaitRequest("search", "userorderguanli").param("token"));
        awaitText(manage, "夏夜唱片行");
        return manage;
    }

    /** Opens the order manager from "my" for a user with this vip flag, on the tab at this index. */
    private static OrderManageActivity openOrders(String vip, int tab) {
        // Only the id and the vip flag are set on the user. The flag decides which order tabs
        // exist, and the tab index is applied straight to the pager.
        UserBean me = new UserBean();
        me.id = "1";
        me.ifvip = vip;
        OrderManageActivity.start(RuntimeEnvironment.getApplication(), me);
        OrderManageActivity manage = started(OrderManageActivity.class);
        ((ViewPager) view(manage, R.id.vp_order)).setCurrentItem(tab);
        return manage;
    }

    private static RecyclerView orderRows(OrderManageActivity manage) {
        // Retail order rows live in `OrderListFragment`. The overload below takes the fragment
        // type for other lists.
        return orderRows(manage, OrderListFragment.class);
    }

    private static RecyclerView orderRows(OrderManageActivity manage, Class<? extends Fragment> type) {
        return fragmentView(manage, type).findViewById(R.id.recycler_view);
    }

    /** The row at this position, once the list has been laid out again after a change. */
    private static View row(RecyclerView rows, int position) {
        // Advancing the clock 100 ms lets pending layout passes run.
        // `findViewHolderForAdapterPosition` returns null for a row that is not laid out, which
        // would fail here with a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickDialogText(String text) {
        // Only the newest dialog is searched, so the dialog must have been shown by the click just
        // before.
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickIn(dialog.getWindow().getDecorView(), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first for a `TextView` whose text equals `text` exactly, which includes
     * buttons. It clicks the first match. A match whose `performClick` returns false lets the
     * search go on to later siblings, and the method returns false when nothing is clicked.
     */
    private static boolean clickIn(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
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

    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled by `await`, so it is true from the moment `finish` has been called, even
                // before the activity is destroyed.
                return activity.isFinishing();
            }
        };
    }

    private static void awaitToast(final String text) {
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares against the newest toast only. An earlier matching toast followed by
                // another one would not count.
                return text.equals(lastToast());
            }
        });
    }

    /** Launches the activity that the app asked the system for (from a non-activity context). */
    private static <T extends Activity> T started(Class<T> expected) {
        // Takes and consumes the next activity started from the application context. It fails if
        // that activity is not of the expected class, then launches it with the same intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(expected, next);
    }

    /** As AppTestCase's, but lets the clock move too, so the lists lay out their rows. */
    protected static void awaitText(final Activity activity, final String text) {
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the main looper's clock by 20 ms, so delayed layout and
                // posted work can run between checks of the screen text.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return screenText(activity).contains(text);
            }
        });
    }
}
