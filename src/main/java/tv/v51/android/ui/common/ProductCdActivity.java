/*
 * Product listing for one category, and optionally one uid. It offers a sort filter and switches
 * between a three-column grid and a list. toggleDisplayType rebuilds the adapter, layout manager
 * and item decoration, then restarts the PagedListPresenter against the new adapter. The
 * presenter's onLoadMore sends the "original" request with the current sort value and page. The
 * filter menu reports choices through an EventBus event, which reloads the list. onCreate must run
 * loadFilters and setupDisplayToggle before initViews, since the first toggle uses the button and
 * the selected sort.
 */
package tv.v51.android.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.net.sunger.widget.DropDownLayout;
import org.net.sunger.widget.MenuLayout;

import tv.v51.android.api.IndexApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.ListProductBean;
import tv.v51.android.model.ProductBean;
import tv.v51.android.presenter.PagedListPresenter;
import tv.v51.android.presenter.ProductLikePresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.shop.activity.ProductDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;
import tv.v51.android.view.GridSpacingDecoration;

import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.ShopFilterDialog;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class ProductCdActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_TITLE = "title";
    private static final String KEY_CATE1 = "cate1";
    private static final String KEY_UID = "uid";

    /**
     * Indexed by selectedIndex, so the entries of R.array.shop_filters must be in this same order:
     * index 0 sorts by hot_desc, and index 3 by price_desc.
     */
    private static final String[] SORT_VALUES = {"hot_desc", "sales_desc", "price_asc", "price_desc"};

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    private CommonLayout commonLayout;
    private RecyclerView recyclerView;

    private TextView totalCountView;
    private TextView selectedFilterView;
    private ImageView displayTypeButton;

    private String[] filters;
    /**
     * Starts at 0 and is shared by the filter label, the filter dialog and SORT_VALUES, so the
     * label and the request always use the same index.
     */
    private int selectedIndex;

    /**
     * True shows the list adapter and false the grid adapter; toggleDisplayType is the only place
     * that flips it.
     */
    private boolean isListMode;

    private BaseRecyclerAdapter<ProductBean> adapter;
    private DividerDecoration listDecoration;
    private GridSpacingDecoration gridDecoration;

    private DropDownLayout dropDownLayout;
    private MenuLayout menuLayout;

    /**
     * Read from the Intent in onCreate and passed unchanged to every page request; uid is null
     * when the screen is opened through startWithCategory.
     */
    private String cate1, uid;

    /**
     * Same as start with no uid, so the request lists products by category alone.
     */
    public static void startWithCategory(Context fromContext, String title, String categoryId) {
        start(fromContext, title, categoryId, null);
    }

    public static void start(Context fromContext, String title, String categoryId, String uid) {
        Intent intent = new Intent(fromContext, ProductCdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(fromContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_CATE1, categoryId);
        intent.putExtra(KEY_UID, uid);
        fromContext.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so filter events only arrive while this
        // activity exists.
        EventBus.getDefault().register(this);

        cate1 = getIntent().getStringExtra(KEY_CATE1);
        uid = getIntent().getStringExtra(KEY_UID);
        String title = getIntent().getStringExtra(KEY_TITLE);
        titleBar.setTitle(title);

        totalCountView = ViewFinder.find(this, R.id.tv_shop_product_num);
        // The count label starts at "0" until the first page of results replaces it in onSuccess.
        totalCountView.setText(getString(R.string.shop_total_count, "0"));
        loadFilters();
        setupDisplayToggle();
        initViews();
    }

    private void loadFilters() {
        filters = getResources().getStringArray(R.array.shop_filters);
        dropDownLayout = ViewFinder.find(this, R.id.drop_down_layout);
        selectedFilterView = ViewFinder.find(this, R.id.tv_shop_selected_filter);
        selectedFilterView.setOnClickListener(this);

        // When the title equals the hot-music string, sorting starts at index 1. That selects
        // sales_desc and not hot_desc, and the dialog below gets the same index.
        if (getString(R.string.main_home_hot_music).equals(getIntent().getStringExtra(KEY_TITLE))) {
            selectedFilterView.setText(filters[1]);
            selectedIndex = 1;
        } else {
            selectedFilterView.setText(filters[0]);
        }

        menuLayout = ViewFinder.find(this, R.id.menu_layout);
        List<Fragment> fragments = new ArrayList<>();
        // The dialog is built with the current selectedIndex, so it opens with the same filter the
        // label shows.
        fragments.add(ShopFilterDialog.newInstance(filters, selectedIndex));
        menuLayout.setFragmentManager(getSupportFragmentManager());
        menuLayout.bindFragments(fragments);
    }

    private void setupDisplayToggle() {
        displayTypeButton = ViewFinder.find(this, R.id.iv_shop_display_type);
        // This icon is overwritten right away by the first toggleDisplayType call in initViews,
        // which sets the grid icon.
        displayTypeButton.setImageResource(R.drawable.ic_shop_list);
        displayTypeButton.setOnClickListener(this);
    }

    private void initViews() {
        listDecoration = new DividerDecoration(this);
        // Both decorations are built once and reused, so removeItemDecoration in toggleDisplayType
        // can find and drop the one added last time.
        gridDecoration = new GridSpacingDecoration(this, 8, 8);

        commonLayout = ViewFinder.find(this, R.id.common_layout);
        recyclerView = ViewFinder.find(this, R.id.common_content);

        // The toggle below flips this, so the grid layout is shown first.
        isListMode = true;
        toggleDisplayType();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_shop_display_type) {
            toggleDisplayType();
        } else if (v.getId() == R.id.tv_shop_selected_filter) {
            DropDownLayout dropDownLayout = ViewFinder.find(this, R.id.drop_down_layout);
            dropDownLayout.showMenuAt(0);
        }
    }

    private void toggleDisplayType() {
        // The icon, layout manager, decoration, padding and adapter all follow the new value, so
        // they change together on every tap.
        isListMode = !isListMode;
        displayTypeButton.setImageResource(isListMode ? R.drawable.ic_shop_list : R.drawable.ic_shop_grid);

        if (isListMode) {
            // The other decoration is removed before this one is added, so repeated toggles never
            // stack decorations.
            recyclerView.removeItemDecoration(gridDecoration);
            recyclerView.addItemDecoration(listDecoration);
            recyclerView.setLayoutManager(new LinearLayoutManager((this)));
            recyclerView.setPadding(0, 0, 0, 0);
            recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            adapter = new ProductListAdapter(this);
        } else {
            recyclerView.removeItemDecoration(listDecoration);
            recyclerView.addItemDecoration(gridDecoration);
            // Grid mode shows three columns and adds common_margin padding on the left and right,
            // which list mode sets back to zero.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            int padding = getResources().getDimensionPixelSize(R.dimen.common_margin);
            recyclerView.setPadding(padding, 0, padding, 0);
            recyclerView.setScrollBarStyle(RecyclerView.SCROLLBARS_OUTSIDE_OVERLAY);
            adapter = new ProductGridAdapter(this);
        }

        recyclerView.setAdapter(adapter);
        // The old load is cancelled first, so a late response cannot fill the adapter that was
        // just replaced; loading then starts again on the new adapter.
        listPresenter.cancelLoad();
        listPresenter.load(commonLayout, recyclerView, adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterSelectedEvent(ShopFilterDialog.FilterSelectedEvent event) {
        // The menu always closes. Choosing the same position again leaves the list alone, and only
        // a different choice updates the label and reloads.
        dropDownLayout.closeMenu();
        if (selectedIndex != event.position) {
            selectedIndex = event.position;
            selectedFilterView.setText(filters[event.position]);
            listPresenter.reload();
        }
    }

    @Override
    public void onBackPressed() {
        // While the filter menu is showing, Back only closes it and the activity stays open.
        if (menuLayout.isShown()) {
            dropDownLayout.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    private PagedListPresenter<ListProductBean, ProductBean> listPresenter = new PagedListPresenter<ListProductBean, ProductBean>() {
        @Override
        public void onLoadMore() {
            // Uses the application context to read the token, so the session lookup does not hold
            // this activity.
            final String token = UserSession.getInstance().getToken(getApplicationContext());

            // Sends the token, the sort string for selectedIndex, the page values kept by
            // PagedListPresenter, cate1 and uid, in that order.
            IndexApi.request("original", this,
                    token,
                    SORT_VALUES[selectedIndex],
                    pageIndex,
                    pageSize,
                    cate1,
                    uid);
        }

        @Override
        public void onSuccess(ListProductBean listProductBean) {
            super.onSuccess(listProductBean);
            // Runs only when pageIndex is 2 after the base handler has run and total is present.
            // On that response the count label is set and the list scrolls to the top; other pages
            // change neither.
            if (pageIndex == 2 && listProductBean != null && listProductBean.total != null) {
                totalCountView.setText(getString(R.string.shop_total_count, listProductBean.total));
                recyclerView.scrollToPosition(0);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels loading before unregistering, so no page response or filter event reaches the
        // activity after it is destroyed.
        listPresenter.cancelLoad();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each grid cell shows only the image and price; tapping it opens the product by id and useid.
     */
    public static class ProductGridAdapter extends BaseRecyclerAdapter<ProductBean> {
        public ProductGridAdapter(Context context) {
            super(context, R.layout.item_shop_grid);
        }

        @Override
        protected void bindItem(ViewHolder holder, final ProductBean productBean, int position) {
            ImageView imageView = holder.getView(R.id.iv_shop_product);
            TextView priceTextView = holder.getView(R.id.tv_shop_product_price);

            holder.getView(R.id.fl_shop_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // context here is the one the adapter was built with, which is the activity
                    // passed in by toggleDisplayType.
                    ProductDetailActivity.startById(context, productBean.id, productBean.useid);
                }
            });
            ImageLoader.getInstance().loadImage(imageView, ImageUrlBuilder.build(productBean.proimg));
            priceTextView.setText(context.getString(R.string.common_money, productBean.price));
        }
    }

    private static class ProductListAdapter extends BaseRecyclerAdapter<ProductBean> {
        /**
         * One like presenter per adapter is shared by all rows; it is built from the Activity
         * passed in, which is why this constructor takes an Activity.
         */
        private ProductLikePresenter likeHandler;

        public ProductListAdapter(Activity context) {
            super(context, R.layout.item_shop_list);
            likeHandler = new ProductLikePresenter(context);
        }

        @Override
        protected void bindItem(ViewHolder holder, final ProductBean productBean, int position) {
            ImageView imageView = holder.getView(R.id.iv_shop_product);
            TextView priceTextView = holder.getView(R.id.tv_shop_product_price);
            TextView titleTextView = holder.getView(R.id.tv_shop_product_name);
            final TextView likeView = holder.getView(R.id.tv_shop_product_like);

            ImageLoader.getInstance().loadImage(imageView, ImageUrlBuilder.build(productBean.proimg));
            titleTextView.setText(productBean.proname);
            priceTextView.setText(context.getString(R.string.common_money, productBean.price));
            // An empty or null hot value shows "0", so the like label is never blank before
            // updateLikeView runs.
            if (TextUtils.isEmpty(productBean.hot)) {
                likeView.setText("0");
            } else {
                likeView.setText(productBean.hot);
            }

            // Runs after the count text is set, so whatever updateLikeView changes on the view
            // applies on top of that text.
            likeHandler.updateLikeView(likeView, productBean);

            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click acts on this row's productBean and the likeView captured at bind
                    // time; both are final so the listener can use them.
                    likeHandler.clickLike(likeView, productBean);
                }
            });

            holder.getView(R.id.rl_shop_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductDetailActivity.startById(context, productBean.id, productBean.useid);
                }
            });
        }
    }
}
