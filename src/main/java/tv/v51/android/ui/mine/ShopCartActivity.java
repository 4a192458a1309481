/*
 * Shows the signed-in user's cart as a flat list of product rows grouped under their shop, and
 * lets the user pick one shop, change quantities, delete rows and go on to ordering. Each onStart
 * clears the pay payload and requests the cart. onSuccess flattens each shop's dede rows in a
 * background task, tags every row with its shop, and hands the rows to the adapter. Picking a
 * shop, changing a quantity or deleting a row calls recalculateTotals, which sums the selected
 * shop's rows into the price labels and rebuilds cartJson. The pay button passes cartJson, both
 * totals and the two extras from the starting intent to OrderActivity.
 */
package tv.v51.android.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.SearchApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.ShopCartItemBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.shop.activity.OrderActivity;
import tv.v51.android.ui.shop.activity.ProductDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.ApiError;
import unnamed.ImageLoader;
import unnamed.UserSession;
import unnamed.ImageUrlBuilder;
import unnamed.ToastUtils;
import unnamed.ViewFinder;
import unnamed.IntUtils;

/**
 * 购物车
 */
public class ShopCartActivity extends BaseActivity implements
        View.OnClickListener, ApiCallback<List<ShopCartItemBean>> {
    /**
     * Extra keys. Both values are read in onCreate and passed on unchanged to OrderActivity when
     * paying.
     */
    public static final String KEY_WAIGUAN = "waiguan";
    public static final String KEY_SPEC = "spec";

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private CommonLayout commonLayout;

    private TextView totalPriceView;
    private TextView productPriceView;
    private TextView postPriceView;
    private TextView payView;

    private CartItemAdapter adapter;

    /**
     * Array of {"id": gid} objects for the selected shop's rows. It is null until
     * recalculateTotals first runs, and while it is null the pay button does nothing.
     */
    private JSONArray cartJson;
    /**
     * Sums from the last recalculateTotals call, sent as strings with the order.
     */
    private float totalProductPrice;
    private float totalPostage;
    private String waiguanParam;
    private String specParam;

    /**
     * Opens the cart carrying two extras for the later order. CLEAR_TOP brings an existing
     * instance forward. NEW_TASK is added only when ctx is not an Activity, because Android
     * requires it when starting an activity from a non-activity context.
     */
    public static void start(Context ctx, String waiguan, String spec) {
        Intent starter = new Intent(ctx, ShopCartActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!(ctx instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        starter.putExtra(KEY_WAIGUAN, waiguan);
        starter.putExtra(KEY_SPEC, spec);

        ctx.startActivity(starter);
    }

    /**
     * Same as the three-argument start but puts no extras, so waiguanParam and specParam read back
     * as null.
     */
    public static void start(Context ctx) {
        Intent starter = new Intent(ctx, ShopCartActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!(ctx instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        ctx.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.showBackTitleRes(R.string.mine_shop_cart);

        commonLayout = ViewFinder.find(this, R.id.common_layout);

        readIntentExtras();

        // The adapter is created here in onCreate, before onStart calls loadCart, because
        // onSuccess and recalculateTotals write into and read from it.
        initRecyclerView();

        initViews();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        waiguanParam = intent.getStringExtra(KEY_WAIGUAN);
        specParam = intent.getStringExtra(KEY_SPEC);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_cart;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reset on every start, so pay does nothing until a shop is picked again in the reloaded
        // list.
        cartJson = null;

        commonLayout.showLoading();
        loadCart();
    }

    private void loadCart() {
        String token = UserSession.getInstance().getToken(this);
        // The reply comes back to this activity's own onSuccess or onFailure.
        SearchApi.request("shopcar", this, token);
    }

    @Override
    public void onSuccess(final List<ShopCartItemBean> items) {
        // A null or empty reply shows the empty state without touching the adapter.
        if (items == null || items.isEmpty()) {
            commonLayout.showEmpty();
            return;
        }

        // 转换数据
        new AsyncTask<Void, Void, List<ShopCartItemBean.VorBean>>() {

            @Override
            protected List<ShopCartItemBean.VorBean> doInBackground(Void... params) {
                List<ShopCartItemBean.VorBean> result = new ArrayList<>();

                // Shops with a null dede add nothing. For example, shop A with two rows and shop B
                // with one row give [A1, A2, B1], with each row pointing back to its shop. Rows of
                // one shop therefore stay next to each other, which isFirstInShop and
                // recalculateTotals rely on.
                for (ShopCartItemBean item : items) {
                    if (item.dede != null) {
                        for (ShopCartItemBean.VorBean child : item.dede) {
                            child.shop = item;

                            result.add(child);
                        }
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(List<ShopCartItemBean.VorBean> items) {
                adapter.setData(items);

                // The list can still be empty when no shop had any dede rows. Otherwise the
                // selection is cleared and the labels are reset to zero amounts and a pay count of
                // 0.
                if (!items.isEmpty()) {
                    adapter.setSelectedShopId("");
                    totalPriceView.setText(getString(R.string.mine_shop_cart_total_price, IntUtils.formatMoney(ShopCartActivity.this, 0)));
                    productPriceView.setText(getString(R.string.mine_shop_cart_total_product_price, IntUtils.formatMoney(ShopCartActivity.this, 0)));
                    postPriceView.setText(getString(R.string.product_detail_post_price, "0.00"));
                    payView.setText(getString(R.string.mine_shop_cart_pay, 0));
                    commonLayout.showContent();
                } else {
                    commonLayout.showEmpty();
                }
            }
        }.execute();
    }

    @Override
    public void onFailure(ApiError error) {
        // A 400 from the cart request is shown as an empty cart. Any other error shows the error
        // state.
        if (error.code == 400) {
            commonLayout.showEmpty();
        } else {
            commonLayout.showError();
        }
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = ViewFinder.find(this, R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CartItemAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        totalPriceView = ViewFinder.find(this, R.id.tv_shop_cart_total_price);
        productPriceView = ViewFinder.find(this, R.id.tv_shop_cart_product_price);
        postPriceView = ViewFinder.find(this, R.id.tv_shop_cart_post_price);
        payView = ViewFinder.find(this, R.id.tv_shop_cart_pay);

        payView.setOnClickListener(this);
    }

    /**
     * Rebuilds cartJson and both totals from the rows whose shop id equals the adapter's selected
     * id. Product price is price times num for each row, while postage is added once per row
     * whatever its num. For example, rows at 10.00 x2 and 5.50 x1 with postage 3 and 0 give
     * products 25.50, postage 3.00, total 28.50 and a pay count of 2. When no row matches,
     * cartJson becomes an empty array and the labels keep their earlier text.
     */
    private void recalculateTotals() {
        totalProductPrice = 0;
        totalPostage = 0;
        cartJson = new JSONArray();

        String selectedShopId = adapter.selectedShopId;
        int productCount = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ShopCartItemBean.VorBean row = adapter.getItem(i);
            if (selectedShopId.equals(row.shop.id)) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("id", row.gid);
                    cartJson.put(o);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                productCount++;
                totalProductPrice += IntUtils.toFloat(row.price) * row.num;
                totalPostage += IntUtils.toFloat(row.postage);
            }
        }

        if (productCount > 0) {
            totalPriceView.setText(getString(R.string.mine_shop_cart_total_price, IntUtils.formatMoney(this, totalProductPrice + totalPostage)));
            productPriceView.setText(getString(R.string.mine_shop_cart_total_product_price, IntUtils.formatMoney(this, totalProductPrice)));
            // The fixed English locale keeps a dot as the decimal separator for postage whatever
            // the device locale.
            postPriceView.setText(getString(R.string.product_detail_post_price, String.format(Locale.ENGLISH, "%.2f", totalPostage)));
            payView.setText(getString(R.string.mine_shop_cart_pay, productCount));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_shop_cart_pay) {
            // This returns when no shop has been picked since the last start.
            if (cartJson == null || TextUtils.isEmpty(cartJson.toString())) {
                return;
            }

            // The totals are sent as String.valueOf(float), so 25.50 is sent as "25.5".
            OrderActivity.startFromCart(this, cartJson.toString(),
                    String.valueOf(totalProductPrice),
                    String.valueOf(totalPostage),
                    waiguanParam,
                    specParam);
        }
    }

    /**
     * 购物车商品列表Adapter
     */
    private class CartItemAdapter extends BaseRecyclerAdapter<ShopCartItemBean.VorBean> {

        /**
         * Upper bound for a row's quantity. The plus button makes no request beyond it.
         */
        private static final int MAX_COUNT = 99;

        /**
         * Id of the one shop whose rows are totalled and paid for. Its radio button is checked on
         * that shop's first row, and recalculateTotals reads this field directly.
         */
        private String selectedShopId = "";

        /**
         * Each field holds only the latest callback of its kind. A new click replaces the previous
         * reference.
         */
        private BaseApiCallback<Void> increaseRequest;
        private BaseApiCallback<Void> decreaseRequest;
        private BaseApiCallback<Void> deleteRequest;

        public CartItemAdapter(Activity ctx) {
            super(ctx, R.layout.item_mine_shop_cart_child);
        }

        /**
         * Rebinds every row so the radio buttons show the new selection. Totals are not
         * recalculated here.
         */
        public void setSelectedShopId(String selectedShopId) {
            this.selectedShopId = selectedShopId;
            notifyDataSetChanged();
        }

        @Override
        protected void bindItem(ViewHolder holder, final ShopCartItemBean.VorBean item, final int position) {
            ViewGroup shopNameLayout = holder.getView(R.id.ll_shop_cart_shop_name);
            TextView shopNameView = holder.getView(R.id.tv_shop_cart_shop_name);
            // Only the first row of each shop shows the header with the shop's radio button.
            // Tapping it selects that shop, rebinds all rows so the other radios uncheck, then
            // recalculates the totals.
            if (isFirstInShop(position)) {
                shopNameLayout.setVisibility(View.VISIBLE);
                shopNameView.setText(item.shop.shop_name);
                RadioButton rb = holder.getView(R.id.rb_shop_cart_shop_name);
                rb.setChecked(selectedShopId.equals(item.shop.id));
                rb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedShopId = item.shop.id;
                        notifyDataSetChanged();
                        recalculateTotals();
                    }
                });
            } else {
                shopNameLayout.setVisibility(View.GONE);
            }

            final ImageView pictureView = holder.getView(R.id.iv_shop_cart_product_picture);
            TextView productNameView = holder.getView(R.id.tv_shop_cart_product_name);
            TextView productPriceView = holder.getView(R.id.tv_shop_cart_product_price);
            View increaseBtn = holder.getView(R.id.btn_shop_cart_count_plus);
            View decreaseBtn = holder.getView(R.id.btn_shop_cart_count_reduce);
            final EditText countView = holder.getView(R.id.et_shop_cart_product_count);

            ImageLoader.getInstance().loadImage(pictureView, ImageUrlBuilder.build(item.proimg));
            productNameView.setText(item.proname);
            productPriceView.setText(context.getString(R.string.common_money, item.price));
            // The field is not focusable, so the count changes only through the plus and minus
            // buttons. The watcher puts back "1" whenever the text becomes empty.
            countView.setFocusable(false);
            countView.setText(String.valueOf(item.num));
            countView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String temp = countView.getText().toString();
                    if (TextUtils.isEmpty(temp)) {
                        countView.setText("1");
                    }
                }
            });
            increaseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    increaseCount(countView, item);
                }
            });
            decreaseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    decreaseCount(countView, item);
                }
            });
            holder.getView(R.id.iv_shop_cart_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteItem(position, item);
                }
            });
            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the picture opens the product detail by the row's gid.
                    ProductDetailActivity.startById(context, item.gid, null);
                }
            });
        }

        /**
         * 是否是此店铺中的第一个item
         *
         * @param position 此item的位置
         */
        private boolean isFirstInShop(int position) {
            // Because each shop's rows are next to each other after flattening, comparing with the
            // previous row's shop id is enough.
            if (position == 0) {
                return true;
            }

            ShopCartItemBean.VorBean row1 = data.get(position);
            ShopCartItemBean.VorBean row2 = data.get(position - 1);

            return !row1.shop.id.equals(row2.shop.id);
        }

        /**
         * Starts from the count shown in the field, not from item.num. The server is asked to set
         * the new count, and only on success are item.num, the field and the totals updated. For
         * example, from 99 the new count would be 100, which is over MAX_COUNT, so no request is
         * sent.
         */
        private void increaseCount(final EditText countView, final ShopCartItemBean.VorBean item) {
            int count = Integer.parseInt(countView.getText().toString()) + 1;
            if (count > MAX_COUNT) {
                return;
            }

            final int destCount = count;

            increaseRequest = new BaseApiCallback<Void>((Activity) context, "") {
                @Override
                public void onSuccess(Void aVoid) {
                    super.onSuccess(aVoid);
                    item.num = destCount;
                    countView.setText(String.valueOf(destCount));
                    recalculateTotals();
                }
            };

            String token = UserSession.getInstance().getToken(context);
            SearchApi.request("inccar", increaseRequest, token, item.gid, destCount);
        }

        /**
         * Mirrors increaseCount with a floor of 1. From 1 the new count would be 0, so the click
         * is ignored.
         */
        private void decreaseCount(final EditText countView, final ShopCartItemBean.VorBean item) {
            int count = Integer.parseInt(countView.getText().toString()) - 1;
            if (count <= 0) {
                return;
            }

            final int destCount = count;

            decreaseRequest = new BaseApiCallback<Void>((Activity) context, "") {
                @Override
                public void onSuccess(Void aVoid) {
                    super.onSuccess(aVoid);
                    item.num = destCount;
                    countView.setText(String.valueOf(destCount));
                    recalculateTotals();
                }
            };

            String token = UserSession.getInstance().getToken(context);
            SearchApi.request("deccar", decreaseRequest, token, item.gid, destCount);
        }

        /**
         * The position is captured at bind time. The row is looked up again by its item once the
         * server reply arrives, because earlier removals may have shifted positions.
         */
        private void deleteItem(final int position, final ShopCartItemBean.VorBean item) {
            // After the server confirms, the row is removed. If the row before or after it still
            // belongs to the same shop, a success toast is shown and all rows rebind. Otherwise
            // that shop's last row is gone: if it was the selected shop, the selection moves to
            // the first remaining row's shop. The toast is shown only in the two same-shop
            // branches.
            deleteRequest = new BaseApiCallback<Void>((Activity) context, "") {
                @Override
                public void onSuccess(Void aVoid) {
                    super.onSuccess(aVoid);

                    int index = data.indexOf(item);
                    if (index < 0) {
                        return;
                    }
                    ShopCartItemBean.VorBean curItem = data.remove(index);
                    if (index > 0 &&
                            data.get(index - 1).shop.id.equals(curItem.shop.id)) {
                        ToastUtils.show(context, R.string.ecosphere_content_del_successed);
                        notifyDataSetChanged();
                    } else if (index < data.size() &&
                            data.get(index).shop.id.equals(curItem.shop.id)) {
                        ToastUtils.show(context, R.string.ecosphere_content_del_successed);
                        notifyDataSetChanged();
                    } else if (!data.isEmpty()) {
                        if (selectedShopId.equals(curItem.shop.id)) {
                            selectedShopId = data.get(0).shop.id;
                        }
                        notifyDataSetChanged();
                    }

                    // When no rows remain the empty state is shown; otherwise the totals are
                    // rebuilt from the changed list.
                    if (data.isEmpty()) {
                        commonLayout.showEmpty();
                    } else {
                        recalculateTotals();
                    }
                }
            };

            String token = UserSession.getInstance().getToken(context);
            SearchApi.request("delcar", deleteRequest, token, item.gid);
        }
    }
}
