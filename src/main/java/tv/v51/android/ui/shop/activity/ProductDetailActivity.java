/*
 * Shows one product's detail screen. It binds the product's image, price, postage, sales and
 * stock, a seller card, and a description stacked from typed sections, and it offers share, cart
 * and buy actions. The activity starts either with product, user and shop beans already in the
 * intent or with only a product id and user id. Each missing bean is fetched: the fetch raises
 * pendingCount and its callback lowers it, and finishLoading binds the views only when the count
 * reaches zero with no failures. The user and shop fetches use an id that resolveUserId takes from
 * the product, then the intent, then the user bean.
 */
package tv.v51.android.ui.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;
import java.util.Locale;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.api.IndexApi;
import tv.v51.android.api.SearchApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.model.ListProductBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.ProductBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.model.ShopBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.AudioPlayPresenter;
import tv.v51.android.ui.common.WebViewActivity;
import tv.v51.android.ui.ecosphere.EcosphereContentListActivity;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.ui.mine.ShopCartActivity;
import tv.v51.android.ui.share.ShareDialog;
import tv.v51.android.view.CommonLayout;

import unnamed.ApiError;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;
import unnamed.ProductSpecDialog;
import unnamed.ScreenUtils;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

/**
 * Handles the clicks for the spec link, the seller card's look button and the three bottom
 * buttons. It also receives the spec and waiguan choices from ProductSpecDialog, which are kept
 * for the cart calls.
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener, ProductSpecDialog.OnSpecSelectListener {

    /**
     * The first three keys carry whole beans and are written by start. The last two carry ids only
     * and are written by startById.
     */
    private static final String USER_EXTRA = "user";
    private static final String PRODUCT_EXTRA = "product";
    private static final String SHOP_EXTRA = "shop";
    private static final String PRODUCT_ID_EXTRA = "product_id";
    private static final String USER_ID_EXTRA = "user_id";

    private ProductBean product;
    private UserBean user;
    private ShopBean shop;
    private CommonLayout commonLayout;
    // number of requests still running / number of requests that failed
    private int pendingCount;
    private int failedCount;

    /**
     * Each callback is built afresh inside its fetch method and stored here. A second call to the
     * same fetch replaces the earlier callback.
     */
    private ApiCallback<ListProductBean> productCallback;
    private ApiCallback<UserBean> userCallback;
    private ApiCallback<ShopBean> shopCallback;
    private ShareDialog shareHelper;
    private ProductSpecDialog specDialog;
    /**
     * Both start empty, so the add-to-cart request and ShopCartActivity.start receive empty
     * strings until the dialog reports a choice.
     */
    private String selectedSpec = "";
    private String selectedWaiguan = "";
    /**
     * Set only from the first entry of a listproduct response. They stay null when the product
     * bean came in through the intent.
     */
    private String shareTitle;
    private String shareText;
    private String shareImgUrl;

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
     * context, so the flag is added only in that case.
     */
    public static void start(Context context, UserBean user, ProductBean product, ShopBean shop) {
        Intent starter = new Intent(context, ProductDetailActivity.class);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.putExtra(USER_EXTRA, user);
        starter.putExtra(PRODUCT_EXTRA, product);
        starter.putExtra(SHOP_EXTRA, shop);
        context.startActivity(starter);
    }

    /**
     * Only ids travel here, so onCreate finds all three beans null and fetches each of them. For
     * example, pendingCount becomes 3.
     */
    public static void startById(Context context, String id, String userId) {
        Intent starter = new Intent(context, ProductDetailActivity.class);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.putExtra(PRODUCT_ID_EXTRA, id);
        starter.putExtra(USER_ID_EXTRA, userId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar();
        commonLayout = ViewFinder.find(this, R.id.common_layout);
        // The loading view stays up until either the direct path below or finishLoading swaps it
        // for content or an error.
        commonLayout.showLoading();

        user = getIntent().getParcelableExtra(USER_EXTRA);
        product = getIntent().getParcelableExtra(PRODUCT_EXTRA);
        shop = getIntent().getParcelableExtra(SHOP_EXTRA);

        // Each missing bean adds one to the count before its request goes out. The counter is
        // therefore complete before any callback can lower it.
        pendingCount = 0;
        failedCount = 0;

        if (product == null) {
            pendingCount++;
            fetchProduct();
        }

        if (user == null) {
            pendingCount++;
            fetchUser();
        }

        if (shop == null) {
            pendingCount++;
            fetchShop();
        }

        // When all three beans arrived in the intent, nothing is pending and the views are bound
        // right away. Otherwise the last callback does it through finishLoading.
        if (product != null && user != null && shop != null) {
            showContent();
            commonLayout.showContent();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_detail;
    }

    /**
     * Requests listproduct with the intent's product id. The first list entry becomes the product,
     * or an empty ProductBean when the list is null or empty, so later binding does not meet a
     * null product from this path.
     */
    private void fetchProduct() {
        productCallback = new ApiCallback<ListProductBean>() {
            @Override
            public void onSuccess(ListProductBean resp) {
                // Resolved before product is replaced. If no id was available yet, the fetchUser
                // and fetchShop calls from onCreate sent no request, so both are issued again
                // below, when product.useid may now supply the id.
                String oldUserId = resolveUserId();

                if (resp.getList() != null && !resp.getList().isEmpty()) {
                    shareTitle = resp.getList().get(0).Title;
                    shareText = resp.getList().get(0).Text;
                    shareImgUrl = resp.getList().get(0).ImgUrl;
                }

                pendingCount--;
                // An empty ProductBean still lets finishLoading proceed, but its fields are
                // whatever ProductBean defaults to.
                product = resp.list != null && resp.list.size() > 0? resp.list.get(0): new ProductBean();
                failUnsentFetches();
                // Content is shown only if this was the last pending request and none failed.
                finishLoading();

                if (TextUtils.isEmpty(oldUserId)) {
                    fetchUser();
                    fetchShop();
                }
            }

            @Override
            public void onFailure(ApiError error) {
                pendingCount--;
                failedCount++;
                failUnsentFetches();
                finishLoading();
            }
        };
        String id = getIntent().getStringExtra(PRODUCT_ID_EXTRA);
        IndexApi.ListproductParams params = new IndexApi.ListproductParams();
        params.id = id;
        IndexApi.request("listproduct", productCallback, params);
    }

    /**
     * Sends nothing when resolveUserId returns empty, and then no callback ever lowers
     * pendingCount for this fetch. Otherwise it sends the session token, the id and "0" to
     * getinfobyid.
     */
    private void fetchUser() {
        String userId = resolveUserId();
        if (!TextUtils.isEmpty(userId)) {
            userCallback = new ApiCallback<UserBean>() {
                @Override
                public void onSuccess(UserBean resp) {
                    pendingCount--;
                    user = resp;
                    finishLoading();
                }

                @Override
                public void onFailure(ApiError error) {
                    pendingCount--;
                    failedCount++;
                    finishLoading();
                }
            };

            String token = UserSession.getInstance().getToken(this);
            CommonApi.request("getinfobyid", userCallback, token, userId, "0");
        }
    }

    /**
     * Same gating as fetchUser: an empty resolved id means no request. The shop query takes the id
     * and "1" but no session token.
     */
    private void fetchShop() {
        String userId = resolveUserId();
        if (!TextUtils.isEmpty(userId)) {
            shopCallback = new ApiCallback<ShopBean>() {
                @Override
                public void onSuccess(ShopBean resp) {
                    shop = resp;
                    pendingCount--;
                    finishLoading();
                }

                @Override
                public void onFailure(ApiError error) {
                    pendingCount--;
                    failedCount++;
                    finishLoading();
                }
            };
            CommonApi.request("getShopById", shopCallback, userId, "1");
        }
    }

    /**
     * The first non-empty source wins, in this order: product.useid, the intent's user id, then
     * user.id. For example, if startById passed an empty user id and product and user are still
     * null, the result is null.
     */
    private String resolveUserId() {
        String userId = null;
        if (product != null) {
            userId = product.useid;
        }
        if (TextUtils.isEmpty(userId)) {
            userId = getIntent().getStringExtra(USER_ID_EXTRA);
        }
        if (TextUtils.isEmpty(userId) && user != null) {
            userId = user.id;
        }
        return userId;
    }

    /**
     * Called when the product request ends. If no user id can be resolved, the user and shop
     * fetches counted as pending never sent a request, so each is counted as failed.
     */
    private void failUnsentFetches() {
        if (TextUtils.isEmpty(resolveUserId())) {
            if (user == null) {
                pendingCount--;
                failedCount++;
            }
            if (shop == null) {
                pendingCount--;
                failedCount++;
            }
        }
    }

    /**
     * Every callback ends here. The screen changes only when the count is at or below zero. A
     * single failure shows the error view even when every other request succeeded.
     */
    private void finishLoading() {
        if (pendingCount <= 0) {
            if (failedCount <= 0) {
                showContent();
                commonLayout.showContent();
            } else {
                commonLayout.showError();
            }
        }
    }

    /**
     * Needs product, user and shop all non-null, because the three binders read their fields
     * directly. The bottom buttons only get their listeners here, so they do nothing before
     * content is shown.
     */
    private void showContent() {
        bindProductViews();
        bindDescription();
        bindShopInfo(this, user, shop, this);

        ViewFinder.find(this, R.id.btn_product_detail_go_to_shopcart).setOnClickListener(this);
        ViewFinder.find(this, R.id.btn_product_detail_add_to_shopcart).setOnClickListener(this);
        ViewFinder.find(this, R.id.btn_product_detail_buy_now).setOnClickListener(this);
    }

    /**
     * Starts with a blank title and the white back icon. The offset listener in bindProductViews
     * switches between this and the dark icon as the app bar collapses.
     */
    private void setupToolbar() {
        Toolbar toolbar = ViewFinder.find(this, R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item is kept in shareMenuItem so the app bar offset listener can change its
        // icon.
        getMenuInflater().inflate(R.menu.main_share, menu);
        shareMenuItem = menu.findItem(R.id.menu_share);
        return super.onCreateOptionsMenu(menu);
    }

    private MenuItem shareMenuItem;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == R.id.menu_share) {
            if (product == null) {
                return true;
            }
            if (shareHelper == null) {
                // Built on the first share tap and reused afterwards. onActivityResult forwards
                // results to this same instance.
                shareHelper = new ShareDialog("pro", product.id, false, false, false, false);
                shareHelper.setShareTitle(product.proname);
                shareHelper.setShareUrl(String.format(Locale.ENGLISH,"http://www.app.example/Goods/goodsshow/id/%s.html", product.id));
            }
            // The fetched share texts replace the product name only when all three of them are
            // present.
            if (shareTitle != null && shareText != null && shareImgUrl != null) {
                shareHelper.setShareTitle(shareTitle);
                shareHelper.setShareText(shareText);
                shareHelper.setShareImageUrl(shareImgUrl);
            }

            // The menu event counts as consumed so the base class does not process the share item.
            shareHelper.show(this);
            handled = true;

        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Empty postage, sellnum and stock each display as "0". The cover image goes through
     * ImageUrlBuilder before loading.
     */
    private void bindProductViews() {
        ImageView Iv_avatar = ViewFinder.find(this, R.id.iv_product_detail_avatar);
        TextView Tv_name = ViewFinder.find(this, R.id.tv_product_detail_name);
        TextView Tv_price = ViewFinder.find(this, R.id.tv_product_detail_price);
        TextView Tv_post_price = ViewFinder.find(this, R.id.tv_product_detail_post_price);
        TextView Tv_sell_count = ViewFinder.find(this, R.id.tv_product_detail_sell_count);
        TextView Tv_store_count = ViewFinder.find(this, R.id.tv_product_detail_store_count);
        TextView tv_product_detail_select_look_spec = ViewFinder.find(this, R.id.tv_product_detail_select_look_spec);
        tv_product_detail_select_look_spec.setOnClickListener(this);
        ImageLoader.getInstance().loadFitWidthImage(Iv_avatar, ImageUrlBuilder.build(product.proimg));

        Tv_name.setText(product.proname);
        Tv_price.setText(getString(R.string.common_money, product.price));
        if (TextUtils.isEmpty(product.postage)) {
            Tv_post_price.setText(getString(R.string.product_detail_post_price, "0"));
        } else {
            Tv_post_price.setText(getString(R.string.product_detail_post_price, product.postage));
        }
        if (TextUtils.isEmpty(product.sellnum)) {
            Tv_sell_count.setText(getString(R.string.product_detail_sell_count, "0"));
        } else {
            Tv_sell_count.setText(getString(R.string.product_detail_sell_count, product.sellnum));
        }
        if (TextUtils.isEmpty(product.stock)) {
            Tv_store_count.setText(getString(R.string.product_detail_store_count, "0"));
        } else {
            Tv_store_count.setText(getString(R.string.product_detail_store_count, product.stock));
        }

        AppBarLayout appBarLayout = ViewFinder.find(ProductDetailActivity.this, R.id.appbar);
        final Toolbar toolbar = ViewFinder.find(ProductDetailActivity.this, R.id.toolbar);
        // Icons switch once the collapsed distance reaches the scroll range minus the toolbar
        // height. For example, with a range of 600 and a toolbar of 150, any absolute offset of
        // 450 or more gives the dark back icon and the more icon.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() - toolbar.getHeight()) {
                    toolbar.setNavigationIcon(R.drawable.ic_back);
                    shareMenuItem.setIcon(R.drawable.ic_more);
                } else {
                    toolbar.setNavigationIcon(R.drawable.ic_back_white);
                    shareMenuItem.setIcon(R.drawable.ic_share);
                }
            }
        });
    }

    /**
     * The description is rendered with isLocal false, so media paths are passed through
     * ImageUrlBuilder and cards use their server fields.
     */
    private void bindDescription() {
        LinearLayout Ll_detail = ViewFinder.find(this, R.id.ll_product_detail);
        List<SectionBean> sections = product.prodescription1;
        renderDetailSections(this, Ll_detail, sections, false);
    }

    @Override
    public void onClick(View view) {
        // The look button and the spec link work without a login. Every other click needs a
        // session token first.
        if (view.getId() == R.id.btn_shop_have_a_look) {
            // Opens the seller's shop, passing null and the user bean's id.
            EcoerShopDetailActivity.startShopDetail(this,null,user.id);
        } else if (view.getId() == R.id.tv_product_detail_select_look_spec) {
            // An empty stock is treated as "0", so a product with no stock value shows the
            // not-enough toast instead of the dialog.
            String stock = TextUtils.isEmpty(product.stock) ? "0" : product.stock;
            if (Integer.parseInt(stock) <= 0) {
                ToastUtils.show(this, getString(R.string.product_detail_store_not_enough));
            } else {
                showSpecDialog();
            }
        } else {
            String token = UserSession.getInstance().getToken(this);
            if (TextUtils.isEmpty(token)) {
                UserSession.requireLogin(this);
            } else if (view.getId() == R.id.btn_product_detail_go_to_shopcart) {
                // The current spec and waiguan choices go along, and they are empty strings if the
                // dialog never reported one.
                ShopCartActivity.start(this, selectedWaiguan, selectedSpec);
            } else if (view.getId() == R.id.btn_product_detail_add_to_shopcart) {
                if (!isOwnProduct()) {
                    if (hasStock()) {
                        // A product with any spec or waiguan option goes through the dialog first.
                        // Only products without options are added straight away, with quantity 1.
                        if ((product.spec != null && product.spec.length != 0) || (product.waiguan != null && product.waiguan.length != 0)) {
                            showSpecDialog();
                        } else {
                            // A fresh callback is made on each tap. Its onSuccess runs the base
                            // handling first and then shows the success toast.
                            addCartCallback = new BaseApiCallback<List<Void>>(this, "") {
                                @Override
                                public void onSuccess(List<Void> resp) {
                                    super.onSuccess(resp);
                                    ToastUtils.show(ProductDetailActivity.this, ProductDetailActivity.this.getString(R.string.product_detail_add_to_shop_cart_successfully));
                                }
                            };
                            SearchApi.request("addcar", addCartCallback, token, product.id, 1, selectedWaiguan, selectedSpec);
                        }
                    }
                }
            } else if (view.getId() == R.id.btn_product_detail_buy_now) {
                // Buy now opens the dialog after the own-product check only. There is no stock
                // test on this path.
                if (!isOwnProduct()) {
                    showSpecDialog();
                }
            }
        }
    }
    private BaseApiCallback<List<Void>> addCartCallback;

    /**
     * Returns true and shows a toast when the session user id equals product.useid. A null session
     * id always gives false.
     */
    private boolean isOwnProduct() {
        boolean isOwnProduct = false;
        String userId = UserSession.getInstance().getUserId(this);
        if (userId != null && userId.equals(product.useid)) {
            ToastUtils.show(this, getString(R.string.toast_not_buy_myself_product));
            isOwnProduct = true;
        }

        return isOwnProduct;
    }

    /**
     * IntUtils.toInt converts the stock string. Any value that is not positive shows a toast and
     * returns false.
     */
    private boolean hasStock() {
        boolean hasStock = true;
        if (IntUtils.toInt(product.stock) <= 0) {
            ToastUtils.show(this, R.string.product_detail_store_not_enough);
            hasStock = false;
        }
        return hasStock;
    }

    /**
     * The share dialog receives every activity result once it exists, so it can finish flows
     * started from it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Created once from the current product and reused on later calls. It keeps the product it was
     * built with, and this activity receives its callbacks.
     */
    private void showSpecDialog() {
        if (specDialog == null) {
            specDialog = new ProductSpecDialog(product, this);
        }

        specDialog.show(this);
    }

    /**
     * A static helper shared with other screens. It finds its views in the given activity, so that
     * activity's layout must contain these ids. Both user and shop must be non-null, because
     * faceimg and the shop flags are read before any check.
     */
    public static void bindShopInfo(final BaseActivity activity, final UserBean user, final ShopBean shop, View.OnClickListener onClickListener) {
        ImageView Iv_avatar = ViewFinder.find(activity, R.id.iv_ecoer_avatar);
        ImageView Iv_level = ViewFinder.find(activity, R.id.iv_ecoer_vip_level);
        TextView Tv_name = ViewFinder.find(activity, R.id.tv_ecoer_name);
        TextView Tv_type = ViewFinder.find(activity, R.id.tv_ecoer_type);

        String faceImg = ImageUrlBuilder.build(user.faceimg);
        ImageLoader.getInstance().loadImage(Iv_avatar, faceImg);

        // The badge follows a priority. guan equal to 1 gives red, then zhuan "1" or "2" give
        // their own icons, then master "0" gives yellow when vip is 1 and no badge otherwise. Any
        // other master value gives blue. A null master or zhuan counts as "0". For example, guan
        // 0, zhuan null, master "0" and vip 1 give the yellow badge.
        int guan = IntUtils.toInt(shop.ifguan);
        String master = shop.ifmaster == null? "0" : shop.ifmaster;
        String zhuan = shop.ifzhuan == null? "0" : shop.ifzhuan;
        int vip = IntUtils.toInt(shop.ifvip);

        if (guan == 1) {
            Iv_level.setVisibility(View.VISIBLE);
            Iv_level.setImageResource(R.drawable.ic_ecoer_vip_red);
        } else if ("1".equals(zhuan)) {
            Iv_level.setVisibility(View.VISIBLE);
            Iv_level.setImageResource(R.drawable.vip_zhuan);
        } else if ("2".equals(zhuan)) {
            Iv_level.setVisibility(View.VISIBLE);
            Iv_level.setImageResource(R.drawable.vip_zhuan_2);
        } else if ("0".equals(master)) {
            if (vip == 1) {
                Iv_level.setVisibility(View.VISIBLE);
                Iv_level.setImageResource(R.drawable.ic_ecoer_vip_yellow);
            } else {
                Iv_level.setVisibility(View.GONE);
            }
        } else {
            Iv_level.setVisibility(View.VISIBLE);
            Iv_level.setImageResource(R.drawable.ic_ecoer_master_blue);
        }

        Tv_name.setText(user.username);
        Tv_name.requestLayout();
        // The type label is always hidden by this helper.
        Tv_type.setVisibility(View.GONE);

        // The caller's listener receives the look tap. ProductDetailActivity handles it through
        // btn_shop_have_a_look in onClick.
        ViewFinder.find(activity, R.id.btn_shop_have_a_look).setOnClickListener(onClickListener);
        ImageView iv_auth_realname = ViewFinder.find(activity, R.id.iv_auth_realname);
        ImageView iv_auth_offline = ViewFinder.find(activity, R.id.iv_auth_offline);
        // Each auth icon is made visible only for status "2". Nothing here hides it, so for any
        // other status it keeps the layout's own visibility.
        if (shop != null) {
            if ("2".equals(shop.sfstatus)) {
                iv_auth_realname.setVisibility(View.VISIBLE);
            }
            if ("2".equals(shop.shitistatus)) {
                iv_auth_offline.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Appends one view per section, in list order, with a top margin of 8 dp. Sections of any
     * unlisted type are skipped, and a null list adds nothing. When isLocal is true, media paths
     * are used as given and the card types read title, url and text instead of their server
     * fields.
     */
    public static void renderDetailSections(final BaseActivity activity, LinearLayout container, List<SectionBean> sections, boolean isLocal) {
        L.e("isLocal is : " + !isLocal);
        if (sections != null) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            int margin_top = IntUtils.dpToPx(activity, 8);
            for (final SectionBean section : sections) {
                if ("text".equals(section.type)) {
                    TextView textView = (TextView) inflater.inflate(R.layout.item_common_detail_text,
                            container, false);
                    textView.setText(section.text);
                    container.addView(textView);

                    // The inflated view already carries margin layout params from the container.
                    // Editing them after addView takes effect at the next layout pass.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                    params.topMargin = margin_top;
                }else if ("image".equals(section.type)) {
                    ImageView imageView = (ImageView) inflater.inflate(R.layout.item_common_detail_image,
                            container, false);
                    container.addView(imageView);

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                    params.topMargin = margin_top;

                    String url = isLocal ? section.url : ImageUrlBuilder.build(section.url);
                    ImageLoader.getInstance().loadFitWidthImage(imageView, url);
                } else if ("audio".equals(section.type)) {
                    View audioView = inflater.inflate(R.layout.item_common_detail_audio,
                            container, false);
                    // One presenter is made per audio section, bound to its view and section, and
                    // handed to the activity through registerComponent.
                    AudioPlayPresenter audioPlayPresenter = new AudioPlayPresenter();
                    audioPlayPresenter.bind(activity, audioView, section, isLocal);
                    activity.registerComponent(audioPlayPresenter);

                    container.addView(audioView);

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) audioView.getLayoutParams();
                    params.topMargin = margin_top;
                } else if ("video".equals(section.type)) {
                    if (section.url.startsWith("http://")) {
                        JCVideoPlayerStandard videoView = (JCVideoPlayerStandard) inflater.inflate(R.layout.item_common_detail_video,
                                container, false);
                        // Only the height changes, and only when both width and height are given.
                        // The ratio is clamped below at 10/12. For example, 720 by 1280 gives
                        // 0.5625, which is under 0.833, so 0.833 is used, while 1280 by 720 keeps
                        // 1.78.
                        if (!StringUtils.isEmpty(section.width) && !StringUtils.isEmpty(section.height)) {
                            float ratio = (float) (Integer.parseInt(section.width)) / Integer.parseInt(section.height);
                            L.e("-----ratio-------", ratio);
                            float with_heigh = 10 / 12f;
                            int[] wh;
                            if (ratio < with_heigh) {
                                wh = ScreenUtils.computeRatioSize(with_heigh);
                            } else {
                                wh = ScreenUtils.computeRatioSize(ratio);
                            }

                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) videoView.getLayoutParams();
                            params.height = wh[1];
                        }

                        // The player gets the section url with an empty title. The thumbnail loads
                        // into its thumbImageView, through ImageUrlBuilder unless the content is
                        // local.
                        videoView.setUp(section.url, JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");

                        String url = isLocal ? section.thumb : ImageUrlBuilder.build(section.thumb);
                        ImageLoader.getInstance().loadImageFromEmpty(videoView.thumbImageView, url);

                        container.addView(videoView);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) videoView.getLayoutParams();
                        params.topMargin = margin_top;
                    } else {
                        JCVideoPlayerStandard videoView = (JCVideoPlayerStandard) inflater.inflate(R.layout.item_common_detail_video,
                                container, false);
                        // Same sizing rule as above: the ratio is clamped below at 10/12, and only
                        // the height is taken from the second element of the returned array.
                        if (!StringUtils.isEmpty(section.width) && !StringUtils.isEmpty(section.height)) {
                            float ratio = (float) (Integer.parseInt(section.width)) / Integer.parseInt(section.height);
                            L.e("-----ratio-------", ratio);
                            float with_heigh = 10 / 12f;
                            int[] wh;
                            if (ratio < with_heigh) {
                                wh = ScreenUtils.computeRatioSize(with_heigh);
                            } else {
                                wh = ScreenUtils.computeRatioSize(ratio);
                            }

                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) videoView.getLayoutParams();
                            params.height = wh[1];
                        }

                        videoView.setUp(section.url, JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");

                        String url = isLocal ? section.thumb : ImageUrlBuilder.build(section.thumb);
                        ImageLoader.getInstance().loadImageFromEmpty(videoView.thumbImageView, url);

                        container.addView(videoView);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) videoView.getLayoutParams();
                        params.topMargin = margin_top;
                    }
                }  else if ("zimeiti".equals(section.type)) {
                    // The cover is the first non-empty entry in content2 order among image urls,
                    // audio thumbs and video thumbs. For example, a text entry "hi" followed by a
                    // video with thumb "/a.jpg" gives the cover "/a.jpg".
                    String url = "";
                    if (section.content2 != null) {
                        for (SectionBean section1 : section.content2) {
                            if (section1.type.equals("image")) {
                                if (!TextUtils.isEmpty(section1.url)) {
                                    url = section1.url;
                                    break;
                                }
                            }
                            if (section1.type.equals("audio")) {
                                if (!TextUtils.isEmpty(section1.thumb)) {
                                    url = section1.thumb;
                                    break;
                                }
                            }
                            if (section1.type.equals("video")) {
                                if (!TextUtils.isEmpty(section1.thumb)) {
                                    url = section1.thumb;
                                    break;
                                }
                            }
                        }
                    }
                    // Takes the first non-empty text entry of content2. It stays empty when there
                    // is none or when content2 is null.
                    String context = "";
                    if (section.content2 != null) {
                        for (SectionBean section1 : section.content2) {
                            if (section1.type.equals("text")) {
                                if (!TextUtils.isEmpty(section1.text)) {
                                    context = section1.text;
                                    break;
                                }
                            }
                        }
                    }


                    // item_search_result serves all three card types. Each type makes one of its
                    // content rows visible and hides the others.
                    RelativeLayout itemzimeiti = (RelativeLayout) inflater.inflate(R.layout.item_search_result,
                            container, false);

                    ImageView Iv_avatar = (ImageView) itemzimeiti.findViewById(R.id.search_result_cover);
                    LinearLayout Ll_context = (LinearLayout) itemzimeiti.findViewById(R.id.search_result_context_layout);
                    LinearLayout Ll_context_at = (LinearLayout) itemzimeiti.findViewById(R.id.search_result_context_layout_at);
                    TextView Tv_title = (TextView) itemzimeiti.findViewById(R.id.search_result_title);
                    TextView Tv_content = (TextView) itemzimeiti.findViewById(R.id.search_result_context);
                    TextView Tv_attention = (TextView) itemzimeiti.findViewById(R.id.search_result_attention);

                    if (!isLocal) {
                        Tv_title.setText(section.title);
                         // The cover path found above is appended to a fixed host, so an empty
                         // path loads the bare host address.
                         ImageLoader.getInstance().loadImage(Iv_avatar,"http://www.app.example"+url);

                         Tv_content.setText(context);
                     }else{
                        Tv_title.setText(section.title);
                        ImageLoader.getInstance().loadImage(Iv_avatar,"http://www.app.example"+section.url);
                        Tv_content.setText(section.text);
                    }

                    Tv_attention.setVisibility(View.GONE);
                    Ll_context.setVisibility(View.VISIBLE);
                    Ll_context_at.setVisibility(View.GONE);

                    container.addView(itemzimeiti);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemzimeiti.getLayoutParams();
                    params.topMargin = margin_top;
                    itemzimeiti.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap opens the media detail for the section's zid.
                            MediaDetailActivity.start(activity, 0, null, section.zid, "1");
                        }
                    });
                } else if ("quanzi".equals(section.type)) {

                    RelativeLayout itemquanzi = (RelativeLayout) inflater.inflate(R.layout.item_search_result,
                            container, false);

                    ImageView Iv_avatar = (ImageView) itemquanzi.findViewById(R.id.search_result_cover);
                    LinearLayout Ll_context = (LinearLayout) itemquanzi.findViewById(R.id.search_result_context_layout);
                    LinearLayout Ll_context_at = (LinearLayout) itemquanzi.findViewById(R.id.search_result_context_layout_at);
                    LinearLayout Ll_context_product = (LinearLayout) itemquanzi.findViewById(R.id.search_result_context_layout_product);
                    TextView Tv_title_at = (TextView) itemquanzi.findViewById(R.id.search_result_title_at);
                    TextView Tv_content_at = (TextView) itemquanzi.findViewById(R.id.search_result_context_at);
                    TextView Tv_attention = (TextView) itemquanzi.findViewById(R.id.search_result_attention);

                    if (!isLocal) {
                        Tv_title_at.setText(section.quanname);
                        ImageLoader.getInstance().loadImage(Iv_avatar,"http://www.app.example"+section.quanimg);
                        Tv_content_at.setText(section.quannotice);
                    }else{
                        Tv_title_at.setText(section.title);
                        ImageLoader.getInstance().loadImage(Iv_avatar,"http://www.app.example"+section.url);
                        Tv_content_at.setText(section.text);
                    }

                    Tv_attention.setVisibility(View.GONE);
                    Ll_context.setVisibility(View.GONE);
                    Ll_context_at.setVisibility(View.VISIBLE);
                    Ll_context_product.setVisibility(View.GONE);

                    container.addView(itemquanzi);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemquanzi.getLayoutParams();
                    params.topMargin = margin_top;
                    itemquanzi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap builds a PostBean from the section's circle fields and opens
                            // that circle's content list.
                            PostBean post = new PostBean();
                            post.id = section.id;
                            post.quanimg = section.quanimg;
                            post.quanname = section.quanname;
                            post.quannotice = section.quannotice;
                            post.creatid = section.creatid;
                            EcosphereContentListActivity.launch(activity, post,false);
                        }
                    });
                } else if ("product".equals(section.type)) {

                    RelativeLayout itemtext = (RelativeLayout) inflater.inflate(R.layout.item_search_result,
                            container, false);

                    ImageView Iv_avatar = (ImageView) itemtext.findViewById(R.id.search_result_cover);
                    LinearLayout Ll_context = (LinearLayout) itemtext.findViewById(R.id.search_result_context_layout);
                    LinearLayout Ll_context_at = (LinearLayout) itemtext.findViewById(R.id.search_result_context_layout_at);
                    TextView Tv_attention = (TextView) itemtext.findViewById(R.id.search_result_attention);

                    LinearLayout Ll_context_product = (LinearLayout) itemtext.findViewById(R.id.search_result_context_layout_product);
                    TextView Tv_content_product = (TextView) itemtext.findViewById(R.id.search_result_context_product);
                    TextView Tv_title_product = (TextView) itemtext.findViewById(R.id.search_result_title_product);

                    // Server sections show the product name, image and price. Local ones reuse
                    // title, url and text, with the text shown after the currency sign.
                    if (!isLocal) {
                        Tv_title_product.setText(section.proname);
                        ImageLoader.getInstance().loadImage(Iv_avatar,"http://www.app.example"+section.proimg);
                        Tv_content_product.setText("\uffe5 "+section.price);
                    }else{
                        Tv_title_product.setText(section.title);
                        ImageLoader.getInstance().loadImage(Iv_avatar,"http://www.app.example"+section.url);
                        Tv_content_product.setText("\uffe5 "+section.text);
                    }

                    Tv_attention.setVisibility(View.GONE);
                    Ll_context.setVisibility(View.GONE);
                    Ll_context_at.setVisibility(View.GONE);
                    Ll_context_product.setVisibility(View.VISIBLE);

                    container.addView(itemtext);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemtext.getLayoutParams();
                    params.topMargin = margin_top;
                    // The tap opens this activity again through startById with the section id and
                    // no user id, so the seller id comes from the fetched product.
                    itemtext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ProductDetailActivity.startById(activity, section.id, null);
                        }
                    });
                } else if ("chain".equals(section.type)) {
                    // A chain section becomes a text row with the external-link icon at its start
                    // and a fixed label. Its own text is used only as the address opened on tap.
                    TextView textView = (TextView) inflater.inflate(R.layout.item_common_detail_text,
                            container, false);
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_comment_external_link);
                    // A compound drawable needs bounds set before setCompoundDrawables. Here they
                    // come from the drawable's minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView.setCompoundDrawables(drawable, null, null, null);
                    textView.setText(activity.getString(R.string.comment_external_link));
                    textView.setTextColor(Color.rgb(231, 165, 25));
                    container.addView(textView);

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                    params.topMargin = margin_top;

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewActivity.start(activity, section.text, "1");
                        }
                    });
                }
            }
        }
    }

    /**
     * Stored for the shop cart screen and for the add-to-cart request. A later call replaces the
     * earlier choice.
     */
    @Override
    public void onSpecSelected(String spec) {
        selectedSpec = spec;
    }

    /**
     * Kept in the same way as the spec choice and passed next to it on the cart calls.
     */
    @Override
    public void onLookSelected(String waiguan) {
        selectedWaiguan = waiguan;
    }
}
