/*
 * Shows the user's orders as a pull-to-refresh list whose loading waits for initData instead of
 * view creation. onCreateView only wires views and the adapter; initData starts the ListPresenter,
 * which asks onLoadMore for each page through the "orderguanli" search request. OrderAdapter turns
 * each order's success code into a status text and buttons, and fills one product row per dede
 * entry or one from the order itself. The ship button opens WriteExpressActivity with the row
 * position, and a RESULT_OK result marks that order as "2" and rebinds only that row.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;
import java.util.Locale;

import tv.v51.android.api.SearchApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.MyOrderBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.PayPresenter;
import tv.v51.android.ui.mine.order.OrderDetailActivity;
import tv.v51.android.ui.mine.order.WriteExpressActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

public class OrderListFragment2 extends LazyFragment {

    private CommonLayout commonLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OrderAdapter adapter;

    private ListPresenter<MyOrderBean> listPresenter = new ListPresenter<MyOrderBean>(Integer.MIN_VALUE) {

        @Override
        public void onLoadMore() {
            // Only the token and pageIndex are sent; the token is looked up per request through
            // the fragment's current context.
            SearchApi.request("orderguanli", this, UserSession.getInstance().getToken(OrderListFragment2.this.getContext()), pageIndex);
        }

        // The spinner is stopped here and in onFailure, so a pull ends whether the page loaded or
        // not.
        @Override
        public void onSuccess(List<MyOrderBean> data) {
            super.onSuccess(data);
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(ApiError error) {
            super.onFailure(error);
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Sets no arguments; the fragment reads none.
     */
    public static OrderListFragment2 newInstance() {
        return new OrderListFragment2();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Nothing is requested here; the first load waits for initData.
        View rootView = inflater.inflate(R.layout.common_refreshable_recycle_view, container, false);

        commonLayout = ViewFinder.findView(rootView, R.id.common_layout);
        commonLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));

        refreshLayout = ViewFinder.findView(rootView, R.id.common_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the presenter directly, without waiting for a first load to finish.
                listPresenter.resetState();
            }
        });

        recyclerView = ViewFinder.findView(rootView, R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), 8));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The fragment is passed in so the ship button can start WriteExpressActivity for a result
        // that comes back to this fragment's onActivityResult.
        adapter = new OrderAdapter(this, commonLayout);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void cancelInit() {
    }

    @Override
    public void initData() {
        // The initialized flag is set before the load starts; load then hands paging to
        // onLoadMore.
        setDataInitialized(true);

        listPresenter.load(commonLayout, recyclerView, adapter);
    }

    /**
     * Static nested class, so it reaches the fragment only through the reference given to its
     * constructor.
     */
    public static class OrderAdapter extends BaseRecyclerAdapter<MyOrderBean> {

        private PayPresenter presenter;
        private OrderListFragment2 fragment;
        private CommonLayout commonLayout;

        public OrderAdapter(OrderListFragment2 fragment, CommonLayout commonLayout) {
            super(fragment.getContext(), R.layout.item_order_manage);
            this.fragment = fragment;
            this.commonLayout = commonLayout;
        }

        @Override
        protected void bindItem(final ViewHolder holder, final MyOrderBean order, final int position) {
            TextView shopNameTextView = holder.getView(R.id.tv_order_name);

            TextView statusTextView = holder.getView(R.id.tv_order_status);

            Button leftButton = holder.getView(R.id.btn_left);

            Button middleButton = holder.getView(R.id.btn_middle);

            Button rightButton = holder.getView(R.id.btn_right);


            // shop_name is a nested bean whose own shop_name field holds the text.
            if (order.shop_name != null) {
                shopNameTextView.setText(order.shop_name.shop_name);
            }

            // success null or "0" shows the unpaid text, "1" the paid text with the middle ship
            // button, "2" shipped and "3" finished; only "1" shows the middle button.
            if (order.success == null || "0".equals(order.success)) {
                statusTextView.setText(R.string.mine_order_detail_status_unpay);

                middleButton.setVisibility(View.GONE);

                rightButton.setVisibility(View.GONE);
            } else if ("1".equals(order.success)) {
                statusTextView.setText(R.string.mine_order_detail_status_payed_seller);

                middleButton.setVisibility(View.VISIBLE);

                rightButton.setVisibility(View.GONE);
                middleButton.setText(R.string.mine_order_detail_status_sended_seller);
                // position goes along with the request code so onActivityResult can find and
                // update this row.
                middleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WriteExpressActivity.start(fragment, REQUEST_WRITE_EXPRESS, order.id, position);
                    }
                });
            } else if ("2".equals(order.success)) {
                statusTextView.setText(R.string.mine_order_detail_status_sended);

                middleButton.setVisibility(View.GONE);

                rightButton.setVisibility(View.GONE);
            } else if ("3".equals(order.success)) {
                statusTextView.setText(R.string.mine_order_detail_status_finish);

                middleButton.setVisibility(View.GONE);

                rightButton.setVisibility(View.GONE);
            }

            // The left button is the same for every status and opens the order detail.
            leftButton.setText(R.string.mine_order_detail_cat);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderDetailActivity.start(context, order.id, false);
                }
            });

            final ViewGroup productDetailContainer = holder.getView(R.id.ll_product_detail);
            // Cleared first, since a recycled holder still contains the product rows of the
            // previous order.
            productDetailContainer.removeAllViews();
            // When dede is null the order bean supplies one row from its own proimg, proname,
            // price, num and postage.
            if (order.dede != null) {
                for (MyOrderBean.DedeBean product : order.dede) {
                    View view = LayoutInflater.from(context).inflate(R.layout.section_order_manage_order, productDetailContainer, false);
                    // Each product row is appended after the previous ones, in the order of dede.
                    productDetailContainer.addView(view);
                    ImageView productImageView = ViewFinder.findView(view, R.id.iv_product_avatar);
                    TextView productNameTextView = ViewFinder.findView(view, R.id.tv_product_name);
                    TextView productTotalPriceTextView = ViewFinder.findView(view, R.id.tv_product_total_price);
                    TextView productPriceTextView = ViewFinder.findView(view, R.id.tv_product_price);
                    TextView productCountTextView = ViewFinder.findView(view, R.id.tv_product_count);
                    TextView productPostageTextView = ViewFinder.findView(view, R.id.tv_product_postage);
                    TextView orderTimeTextView = ViewFinder.findView(view, R.id.tv_order_time_content);
                    TextView orderNumberTextView = ViewFinder.findView(view, R.id.tv_order_number_content);

                    ImageLoader.getInstance().loadImage(productImageView, ImageUrlBuilder.buildUrl(product.proimg));
                    productNameTextView.setText(product.proname);
                    // Total is price times num, with num 1 when null, formatted to two decimals in
                    // an English locale so the separator is a dot; for example price "12.5" and
                    // num "3" give "37.50".
                    productTotalPriceTextView.setText(context.getString(R.string.common_money, String.format(Locale.ENGLISH, "%.2f", IntUtils.parseFloat(product.price) * (product.num == null ? 1 : IntUtils.parseInt(product.num)))));
                    productPriceTextView.setText(context.getString(R.string.common_money, product.price));
                    // The displayed count falls back to "1" when num is null, as does the total
                    // above.
                    productCountTextView.setText(product.num == null ? "1" : product.num);
                    productPostageTextView.setText(context.getString(R.string.common_money, product.postage));
                    // creat_time is read as seconds; for example "2" becomes 2000 ms before
                    // formatting, and the order time and number repeat in every product row.
                    orderTimeTextView.setText(IntUtils.formatDateTime(IntUtils.parseLong(order.creat_time) * 1000L));
                    orderNumberTextView.setText(order.ordercode);

                    productImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.section_order_manage_order, productDetailContainer, false);
                productDetailContainer.addView(view);
                ImageView productImageView = ViewFinder.findView(view, R.id.iv_product_avatar);
                TextView productNameTextView = ViewFinder.findView(view, R.id.tv_product_name);
                TextView productTotalPriceTextView = ViewFinder.findView(view, R.id.tv_product_total_price);
                TextView productPriceTextView = ViewFinder.findView(view, R.id.tv_product_price);
                TextView productCountTextView = ViewFinder.findView(view, R.id.tv_product_count);
                TextView productPostageTextView = ViewFinder.findView(view, R.id.tv_product_postage);
                TextView orderTimeTextView = ViewFinder.findView(view, R.id.tv_order_time_content);
                TextView orderNumberTextView = ViewFinder.findView(view, R.id.tv_order_number_content);

                ImageLoader.getInstance().loadImage(productImageView, ImageUrlBuilder.buildUrl(order.proimg));
                productNameTextView.setText(order.proname);
                productTotalPriceTextView.setText(context.getString(R.string.common_money, String.format(Locale.ENGLISH, "%.2f", IntUtils.parseFloat(order.price) * (order.num == null ? 1 : IntUtils.parseInt(order.num)))));
                productPriceTextView.setText(context.getString(R.string.common_money, order.price));
                productCountTextView.setText(order.num == null ? "1" : order.num);
                productPostageTextView.setText(context.getString(R.string.common_money, order.postage));
                orderTimeTextView.setText(IntUtils.formatDateTime(IntUtils.parseLong(order.creat_time) * 1000L));
                orderNumberTextView.setText(order.ordercode);

                productImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
    }

    /**
     * Request code shared by the adapter's start call and onActivityResult.
     */
    private static final int REQUEST_WRITE_EXPRESS = 11;

    /**
     * Updates locally instead of reloading: with RESULT_OK and a position of 0 or more, that
     * order's success becomes "2" and only its row rebinds, now showing shipped with no middle
     * button; a missing extra yields -1 and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_WRITE_EXPRESS && resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("position", -1);
            if (position > -1) {
                MyOrderBean orderBeanInList = adapter.getItem(position);
                orderBeanInList.success = "2";
                adapter.notifyItemChanged(position);
            }
        }
    }
}
