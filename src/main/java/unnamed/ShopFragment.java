/*
 * Lists a shop's products in a two-column grid and supplies the app-bar helper that the other
 * profile lists also call. newInstance stores the shop, onCreateView builds the grid and a
 * ShopProductAdapter around it, and initData starts a paged presenter whose onLoadMore requests
 * products for the shop's user. setupAppBarScroll keeps the bar's offset and direction in static
 * fields, fed by one shared OnOffsetChangedListener. It re-expands the bar when a list settles at
 * its first item while the bar was last moving toward expanded. addShopHeader fills a header from
 * the same ShopBean and needs the adapter to exist first.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.IndexApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.ListProductBean;
import tv.v51.android.model.ProductBean;
import tv.v51.android.model.ShopBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.PagedListPresenter;
import tv.v51.android.presenter.ProductLikePresenter;
import tv.v51.android.ui.eco.view.GridSpacingItemDecoration;
import tv.v51.android.ui.shop.activity.ProductDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

import wxc.android.logwriter.L;

public class ShopFragment extends LazyFragment {

    public static ShopFragment newInstance(ShopBean shop) {
        ShopFragment fragment = new ShopFragment();
        Bundle b = new Bundle();
        b.putParcelable(shopKey, shop);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_recycle_view, container, false);
        layout = ViewFinder.find(view, R.id.common_layout);
        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));

        list = ViewFinder.find(view, R.id.common_content);
        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        list.addItemDecoration(new GridSpacingItemDecoration(getContext()));
        setupAppBarScroll(getActivity(), list);

        // newInstance puts only the shop into the arguments, so on that path user is null and
        // onLoadMore falls back to the shop's userid.
        user = getArguments().getParcelable(userKey);
        shop = getArguments().getParcelable(shopKey);
        adapter = new ShopProductAdapter(getActivity(), user, shop);
        list.setAdapter(adapter);

        return view;
    }

    private void addShopHeader(LayoutInflater inflater) {
        // The header is inflated with the list as parent so its layout params fit, but it is not
        // attached. The adapter adds it as a header view instead.
        View header = inflater.inflate(R.layout.item_ecoer_detail_shop_header, list, false);
        ImageView avatar = ViewFinder.find(header, R.id.iv_shop_avatar);
        TextView name = ViewFinder.find(header, R.id.tv_shop_name);
        TextView productCount = ViewFinder.find(header, R.id.tv_shop_product_num);
        TextView notice = ViewFinder.find(header, R.id.tv_shop_notice);
        View line = ViewFinder.find(header, R.id.line);
        ImageView realname = ViewFinder.find(header, R.id.iv_auth_realname);
        ImageView offline = ViewFinder.find(header, R.id.iv_auth_offline);

        adapter.addHeaderView(header);

        ImageLoader.getInstance().loadImage(avatar, ImageUrlBuilder.build(shop.shop_img));
        name.setText(shop.shop_name);
        // An empty product count is formatted as "0" in the count string.
        if (TextUtils.isEmpty(shop.pronum)) {
            productCount.setText(getString(R.string.ecoer_detail_shop_product_count, "0"));
        } else {
            productCount.setText(getString(R.string.ecoer_detail_shop_product_count, shop.pronum));
        }

        // Without a notice, both the notice text and its divider line are removed from the layout.
        if (TextUtils.isEmpty(shop.shop_notice)) {
            notice.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            notice.setText(shop.shop_notice);
        }

        // Each badge is shown only for the status "2". Any other value, including null, keeps the
        // layout's own visibility.
        if ("2".equals(shop.sfstatus)) {
            realname.setVisibility(View.VISIBLE);
        }

        if ("2".equals(shop.shitistatus)) {
            offline.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        setDataInitialized(true);
        productPostPresenter.load(layout, list, adapter);
    }

    @Override
    public void cancelInit() {

    }

    public static class ShopProductAdapter extends BaseRecyclerAdapter<ProductBean> {

        public ShopProductAdapter(Activity activity, UserBean user, ShopBean shop) {
            super(activity, R.layout.item_ecoer_detail_shop);
            this.shop = shop;
            productPresenter = new ProductLikePresenter(activity);
        }

        @Override
        protected void bindItem(ViewHolder vh, final ProductBean product, int position) {
            ImageView img = vh.getView(R.id.iv_product_avatar);
            TextView product_name = vh.getView(R.id.tv_product_name);
            TextView product_price = vh.getView(R.id.tv_product_price);
            final TextView product_like = vh.getView(R.id.tv_product_like);

            ImageLoader.getInstance().loadImage(img, ImageUrlBuilder.build(product.proimg));
            product_name.setText(product.proname);
            product_price.setText(context.getString(R.string.common_money, product.price));
            if (TextUtils.isEmpty(product.hot)) {
                product_like.setText("0");
            } else {
                product_like.setText(product.hot);
            }

            // The presenter receives the same view after the hot count has been written into it.
            productPresenter.updateLikeView(product_like, product);
            // The whole like area takes the tap, and the count view is passed along so the
            // presenter can update it.
            vh.getView(R.id.fl_product_like).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    productPresenter.clickLike(product_like, product);
                }
            });

            vh.getView(R.id.rl_ecoer_detail_shop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the product by id, with the owner id taken from the shop rather than
                    // from the product.
                    ProductDetailActivity.startById(context, product.id, shop.userid);
                }
            });
        }

        private ShopBean shop;
        private ProductLikePresenter productPresenter;
    }

    public static void setupAppBarScroll(Activity activity, final RecyclerView list) {
        // The static state is reset on every call, so all lists share one offset and direction,
        // starting from 0 and moving down for the list set up most recently.
        scrollOffset = 0;
        scrollingDown = true;

        // The app bar is looked up in the hosting activity. If the activity has no appbar view,
        // nothing is attached.
        final AppBarLayout appBarLayout = ViewFinder.find(activity, R.id.appbar);
        if (appBarLayout == null) {
            return;
        }

        final RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so the grids here qualify. Any other
        // manager gets no behaviour.
        if (layoutManager instanceof LinearLayoutManager) {
            // Removing before adding keeps the single static listener attached at most once,
            // however many lists call this.
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
            appBarLayout.addOnOffsetChangedListener(offsetListener);

            // Each call adds a new scroll listener to the list it is given.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        return;
                    }

                    int pos = ((LinearLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();
                    L.e(appBarLayout.getTotalScrollRange() + "，" + Math.abs(scrollOffset) + "，" + scrollingDown);
                    // Nothing happens unless the first item is fully visible, which means the list
                    // is at its top.
                    if (pos != 0) {
                        return;
                    }

                    // 列表停在顶部、AppBar 未完全展开且上次偏移向下时，展开 AppBar
                    if (appBarLayout.getTotalScrollRange() > Math.abs(scrollOffset) && scrollingDown) {
                        // Example: with a range of 300 and an offset moving from -200 to -150, 300
                        // > 150 and scrollingDown is true, so the bar expands with animation. A
                        // bar fully collapsed at -300 fails the first test, because 300 > 300 is
                        // false.
                        appBarLayout.setExpanded(true, true);
                    }
                }
            });
        }
    }

    private static int scrollOffset = 0;
    private static boolean scrollingDown = true;

    private static final AppBarLayout.OnOffsetChangedListener offsetListener =
            new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            // Equal offsets are ignored, so scrollingDown keeps the direction of the last real
            // change.
            if (offset != scrollOffset) {
                int delta = offset - scrollOffset;
                scrollOffset = offset;
                // AppBarLayout offsets run from 0 (expanded) down to minus the scroll range, so a
                // positive delta means the bar is expanding. A move from -100 to -40 gives a delta
                // of 60 and true, and a move from -40 to -90 gives -50 and false.
                scrollingDown = delta > 0;
            }
        }
    };

    private PagedListPresenter<ListProductBean, ProductBean> productPostPresenter = new
            PagedListPresenter<ListProductBean, ProductBean>() {
        @Override
        public void onLoadMore() {
            // A user passed in the arguments takes precedence; otherwise the shop's owner id
            // selects the products.
            String uid = user == null ? shop.userid : user.id;

            IndexApi.ListproductParams param = new IndexApi.ListproductParams();
            param.uid = uid;
            // Paging values go out as strings, taken from the presenter's pageIndex and pageSize.
            param.page = String.valueOf(pageIndex);
            param.pagesize = String.valueOf(pageSize);
            param.token = UserSession.getInstance().getToken(getContext());
            IndexApi.request("listproduct", this, param);
        }
    };

    private static final String userKey = "user";
    private static final String shopKey = "shop";

    private UserBean user;
    private ShopBean shop;

    private CommonLayout layout;
    private RecyclerView list;
    private ShopProductAdapter adapter;
}
