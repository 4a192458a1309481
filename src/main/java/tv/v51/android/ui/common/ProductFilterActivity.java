/*
 * Shows a paged, sortable list of products for one category and, optionally, one user, and lets
 * the user switch between a list and a three-column grid. onCreate reads the intent extras and
 * builds the views; initRecyclerView must run after initDisplayTypeView, because switchDisplayMode
 * uses the display-type icon. The sort index chosen in the drop-down menu arrives as an EventBus
 * event and drives both the label and the sort key sent by the paged presenter. Each display
 * switch installs a new adapter and restarts loading from scratch.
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
import tv.v51.android.ui.post.create.CreatePostSearchActivity;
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

import wxc.android.logwriter.L;

public class ProductFilterActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CATE1 = "cate1";
    private static final String EXTRA_UID = "uid";
    /**
     * Indexed by selectedFilterIndex in the same order as the R.array.shop_filters names, so the
     * two arrays must stay aligned; an index of 4 or more would throw in onLoadMore.
     */
    private static final String[] SORT_KEYS = new String[]{
            "hot_desc", "sales_desc", "price_asc", "price_desc"
    };

    @InjectView
    private ToolbarPage titleBarPresenter = new ToolbarPage();

    private TextView totalCountView;
    private TextView selectedFilterView;
    private ImageView displayTypeView;

    /**
     * Starts at 0, or 1 for the title check in initFilterViews, and changes only in
     * onFilterSelectedEvent.
     */
    private int selectedFilterIndex;
    private String[] filterNames;

    private DropDownLayout dropDownLayout;
    private MenuLayout menuLayout;

    private CommonLayout commonLayout;
    private RecyclerView recyclerView;
    private DividerDecoration listDecoration;
    private GridSpacingDecoration gridDecoration;

    private String category;
    private String userId;

    private boolean isListMode;
    private BaseRecyclerAdapter<ProductBean> adapter;

    /**
     * Fetches pages from the "productsort" endpoint using the current sort key, category and user
     * id, so a reload after a filter change picks up the new index.
     */
    private PagedListPresenter<ListProductBean, ProductBean> listPresenter =
            new PagedListPresenter<ListProductBean, ProductBean>() {

        @Override
        public void onLoadMore() {
            IndexApi.request("productsort", this,
                    UserSession.getInstance().getToken(getApplicationContext()),
                    SORT_KEYS[selectedFilterIndex],
                    pageIndex, pageSize, category, userId);
        }

        @Override
        public void onSuccess(ListProductBean result) {
            super.onSuccess(result);
            // Only when pageIndex equals 2 after the base handling, and the result carries a
            // total, is the count label updated and the list scrolled back to the top; other pages
            // leave both alone.
            if (pageIndex == 2 && result != null
                    && result.total != null) {
                totalCountView.setText(getString(R.string.shop_total_count, result.total));
                recyclerView.scrollToPosition(0);
            }
        }
    };

    /**
     * Opens the screen with no user filter; the user id extra is null.
     */
    public static void start(Context context, String title, String category) {
        start(context, title, category, null);
    }

    public static void start(Context context, String title, String category,
                             String userId) {
        Intent intent = new Intent(context, ProductFilterActivity.class);
        // With CLEAR_TOP, an existing instance of this screen higher in the stack is reused rather
        // than stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CATE1, category);
        intent.putExtra(EXTRA_UID, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy; without it the filter selection
        // events would never arrive.
        EventBus.getDefault().register(this);

        category = getIntent().getStringExtra(EXTRA_CATE1);
        userId = getIntent().getStringExtra(EXTRA_UID);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        titleBarPresenter.showBackTitle(title);
        totalCountView = ViewFinder.findView(this, R.id.tv_shop_product_num);
        // Shows a count of 0 until the first page supplies the real total.
        totalCountView.setText(getString(R.string.shop_total_count, "0"));
        initFilterViews();
        initDisplayTypeView();
        initRecyclerView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop;
    }

    private void initFilterViews() {
        filterNames = getResources().getStringArray(R.array.shop_filters);

        dropDownLayout = ViewFinder.findView(this, R.id.drop_down_layout);
        selectedFilterView = ViewFinder.findView(this, R.id.tv_shop_selected_filter);
        selectedFilterView.setOnClickListener(this);
        // When the title extra equals the hot-music string, the second sort key, "sales_desc", is
        // preselected instead of "hot_desc".
        if (getString(R.string.main_home_hot_music).equals(
                getIntent().getStringExtra(EXTRA_TITLE))) {
            selectedFilterView.setText(filterNames[1]);
            selectedFilterIndex = 1;
        } else {
            selectedFilterView.setText(filterNames[0]);
        }

        menuLayout = ViewFinder.findView(this, R.id.menu_layout);
        List<Fragment> fragments = new ArrayList<Fragment>();
        // The dialog gets the starting index so its selection matches the label; it is the only
        // fragment, so it sits at menu position 0.
        fragments.add(ShopFilterDialog.newInstance(filterNames, selectedFilterIndex));
        menuLayout.setFragmentManager(getSupportFragmentManager());
        menuLayout.bindFragments(fragments);
    }

    private void initDisplayTypeView() {
        displayTypeView = ViewFinder.findView(this, R.id.iv_shop_display_type);
        displayTypeView.setImageResource(R.drawable.ic_shop_list);
        displayTypeView.setOnClickListener(this);
    }

    private void initRecyclerView() {
        listDecoration = new DividerDecoration(this);
        // The two decorations are created once and swapped in switchDisplayMode, so removing one
        // always finds the same instance that was added.
        gridDecoration = new GridSpacingDecoration(this, 8, 8);

        commonLayout = ViewFinder.findView(this, R.id.common_layout);
        recyclerView = ViewFinder.findView(this, R.id.common_content);
        // Set to true only so the toggle below flips it; the screen therefore opens in grid mode
        // with the grid icon.
        isListMode = true;
        switchDisplayMode();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_shop_display_type) {
            switchDisplayMode();

        } else if (v.getId() == R.id.tv_shop_selected_filter) {
            // Opens menu 0, the filter dialog bound in initFilterViews.
            DropDownLayout dropDownLayout = ViewFinder.findView(this, R.id.drop_down_layout);
            dropDownLayout.showMenuAt(0);
        }
    }

    /**
     * Flips between list and grid: for example, from grid it removes the grid spacing, adds
     * dividers, uses a linear layout with no padding and the list adapter. Removing the other
     * decoration first keeps the two from stacking. A new adapter is created on every switch, so
     * pending loads are cancelled before loading restarts into it.
     */
    private void switchDisplayMode() {
        isListMode = !isListMode;
        displayTypeView.setImageResource(isListMode ? R.drawable.ic_shop_list : R.drawable.ic_shop_grid);

        if (isListMode) {
            recyclerView.removeItemDecoration(gridDecoration);
            recyclerView.addItemDecoration(listDecoration);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setPadding(0, 0, 0, 0);
            recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            adapter = new ShopListAdapter(this);

        } else {
            recyclerView.removeItemDecoration(listDecoration);
            recyclerView.addItemDecoration(gridDecoration);
            // Three columns, with horizontal padding equal to common_margin so the grid spacing
            // has room at the edges.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            int padding = getResources().getDimensionPixelSize(R.dimen.common_margin);
            recyclerView.setPadding(padding, 0, padding, 0);
            recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            adapter = new ShopGridAdapter(this);
        }

        recyclerView.setAdapter(adapter);
        listPresenter.cancelLoad();
        listPresenter.load(commonLayout, recyclerView, adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterSelectedEvent(ShopFilterDialog.FilterSelectedEvent e) {
        // The menu closes on every selection, but the list reloads only when the index actually
        // changes, so picking the current sort does nothing more.
        dropDownLayout.closeMenu();

        if (selectedFilterIndex != e.position) {
            selectedFilterIndex = e.position;
            selectedFilterView.setText(filterNames[e.position]);
            listPresenter.reload();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter menu; only when no menu is shown does it leave the
        // screen.
        if (menuLayout.isShown()) {
            dropDownLayout.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending page response from arriving after the views are gone.
        listPresenter.cancelLoad();
        EventBus.getDefault().unregister(this);
    }

    /**
     * List rows show image, name, price and like count, with a like toggle and a tap action that
     * depends on the hosting activity.
     */
    public static class ShopListAdapter extends BaseRecyclerAdapter<ProductBean> {

        private ProductLikePresenter likePresenter;
        private Activity activity;


        public ShopListAdapter(Activity activity) {
            super(activity, R.layout.item_shop_list);
            this.likePresenter = new ProductLikePresenter(activity);
            this.activity = activity;
        }

        @Override
        protected void bindItem(ViewHolder holder, final ProductBean product, final int position) {
            final ImageView productImage = holder.getView(R.id.iv_shop_product);
            final TextView priceView = holder.getView(R.id.tv_shop_product_price);
            final TextView nameView = holder.getView(R.id.tv_shop_product_name);
            final TextView likeView = holder.getView(R.id.tv_shop_product_like);
            ImageLoader.getInstance().loadImage(productImage, ImageUrlBuilder.build(product.proimg));
            nameView.setText(product.proname);
            priceView.setText(context.getString(R.string.common_money, product.price));
            // An empty or null hot value is shown as "0" before the like presenter updates the
            // view.
            if (TextUtils.isEmpty(product.hot)) {
                likeView.setText("0");
            } else {
                likeView.setText(product.hot);
            }
            likePresenter.updateLikeView(likeView, product);
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likePresenter.clickLike(likeView, product);
                }
            });

            holder.getView(R.id.rl_shop_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.e("mActivity.getLocalClassName() --------- " + activity.getLocalClassName());
                    // When hosted by CreatePostSearchActivity, judged by the local class name
                    // string, a tap posts the product as a search result of type "product";
                    // otherwise it opens the product detail page.
                    if (activity.getLocalClassName().equals("tv.v51.android.ui.post.create.CreatePostSearchActivity")) {
                        CreatePostSearchActivity.SearchResult result = new CreatePostSearchActivity.SearchResult();
                        result.text = product.proname;
                        result.product = product;
                        result.type = "product";
                        EventBus.getDefault().post(result);

                    } else {
                        ProductDetailActivity.startById(
                                context, product.id, product.useid);
                    }
                }
            });
        }
    }

    /**
     * Grid cells show only image and price; a tap always opens the product detail by product id
     * and useid.
     */
    public static class ShopGridAdapter extends BaseRecyclerAdapter<ProductBean> {
        public ShopGridAdapter(Context context) {
            super(context, R.layout.item_shop_grid);
        }

        @Override
        protected void bindItem(ViewHolder holder, final ProductBean product, final int position) {
            final ImageView productImage = holder.getView(R.id.iv_shop_product);
            final TextView priceView = holder.getView(R.id.tv_shop_product_price);
            holder.getView(R.id.fl_shop_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductDetailActivity.startById(
                            context, product.id, product.useid);
                }
            });
            ImageLoader.getInstance().loadImage(productImage, ImageUrlBuilder.build(product.proimg));
            priceView.setText(context.getString(R.string.common_money, product.price));
        }
    }

    /**
     * Same cell as ShopGridAdapter, but a tap always posts the product as a "product" search
     * result on EventBus instead of opening details.
     */
    public static class SearchGridAdapter extends BaseRecyclerAdapter<ProductBean> {
        public SearchGridAdapter(Context context) {
            super(context, R.layout.item_shop_grid);
        }

        @Override
        protected void bindItem(ViewHolder holder, final ProductBean product, final int position) {
            final ImageView productImage = holder.getView(R.id.iv_shop_product);
            final TextView priceView = holder.getView(R.id.tv_shop_product_price);
            holder.getView(R.id.fl_shop_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreatePostSearchActivity.SearchResult result = new CreatePostSearchActivity.SearchResult();
                    result.text = product.proname;
                    result.product = product;
                    result.type = "product";
                    EventBus.getDefault().post(result);
                }
            });
            ImageLoader.getInstance().loadImage(productImage, ImageUrlBuilder.build(product.proimg));
            priceView.setText(context.getString(R.string.common_money, product.price));
        }
    }
}
