/*
 * Shows a paged list of products in one of two modes, chosen by a boolean argument. In own-product
 * mode each row offers pin/unpin, buying time, edit, preview, share and offline actions. In the
 * other mode rows show postage and commission instead, and the pin, buying and edit actions are
 * hidden. A PagedListPresenter loads the pages into the adapter, and its onLoadMore override picks
 * the request name by mode. Between onCreateView and onDestroyView the fragment listens on
 * EventBus for edit results, which it copies into the row whose position the edit click stored.
 */
package tv.v51.android.ui.mine.shopmanage;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.UserApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.ListProductBean;
import tv.v51.android.model.ProductBean;
import tv.v51.android.presenter.PagedListPresenter;
import tv.v51.android.ui.mine.commodity.AddCommodityActivity;
import tv.v51.android.ui.share.ShareDialog;
import tv.v51.android.ui.shop.activity.ProductDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.ConfirmDialog;

import unnamed.ProductHolder;
import unnamed.ImageLoader;
import unnamed.UserSession;
import unnamed.ImageUrlBuilder;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

/**
 * Data loading waits for initData, which marks data as initialized before handing the views to the
 * presenter; cancelInit has nothing to undo.
 */
public class ShopManageFragment extends LazyFragment {

    /**
     * Argument key read in onCreateView; when the key is absent the mode defaults to false, the
     * other-products mode.
     */
    public static final String ARG_IS_OWN_PRODUCT = "is_own_product";
    private CommonLayout commonLayout;
    private RecyclerView recyclerView;
    private ProductManageAdapter adapter;
    /**
     * Copied from the arguments in onCreateView and read by the presenter on every page request,
     * so it must be set before initData triggers loading.
     */
    private boolean isOwnProduct;

    /**
     * Anonymous presenter subclass that uses the inherited pageIndex and pageSize fields and
     * passes itself as the request callback, so responses arrive in onSuccess below.
     */
    private PagedListPresenter<ListProductBean, ProductBean> presenter =
            new PagedListPresenter<ListProductBean, ProductBean>() {
                @Override
                public void onLoadMore() {
                    // The token is read from the session on every page request rather than kept in
                    // a field.
                    String token = UserSession.getInstance().getToken(ShopManageFragment.this.getContext());
                    // Only the request name differs by mode; the token and current page index are
                    // passed the same way in both cases.
                    if (isOwnProduct) {
                        UserApi.request("myShop", this, token, pageIndex);
                    } else {
                        UserApi.request("myShop2", this, token, pageIndex);
                    }
                }

                @Override
                public void onSuccess(ListProductBean obj) {
                    // The base handling runs first, and pageSize is adjusted only afterwards.
                    super.onSuccess(obj);
                    // Only a first page (pageIndex 0 or 1) resets pageSize, to the number of items
                    // returned: a first page of 10 products sets pageSize to 10. A null response
                    // or null list leaves pageSize unchanged.
                    if (pageIndex <= 1 && obj != null && obj.list != null) {
                        pageSize = obj.list.size();
                    }
                }
            };

    /**
     * The mode is stored in the arguments bundle rather than a field, so Android restores it if it
     * recreates the fragment.
     */
    public static ShopManageFragment newInstance(boolean isOwnProduct) {
        ShopManageFragment fragment = new ShopManageFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_IS_OWN_PRODUCT, isOwnProduct);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroyView, so each created view registers exactly
        // once.
        EventBus.getDefault().register(this);
        isOwnProduct = getArguments().getBoolean(ARG_IS_OWN_PRODUCT, false);
        View view = inflater.inflate(R.layout.common_recycle_view, container, false);
        commonLayout = ViewFinder.find(view, R.id.common_layout);
        recyclerView = ViewFinder.find(view, R.id.common_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the Activity because it builds its confirm dialogs from it and casts
        // its context to Activity for sharing and request callbacks.
        adapter = new ProductManageAdapter(getActivity(), isOwnProduct);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void initData() {
        setDataInitialized(true);
        // Hands the status layout, list and adapter to the presenter; requests go out through the
        // onLoadMore override above.
        presenter.load(commonLayout, recyclerView, adapter);
    }

    @Override
    public void cancelInit() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Closes the offline confirm dialog if it is still open when the view is destroyed.
        if (adapter.offlineDialog.isShowing()) {
            adapter.offlineDialog.dismiss();
        }
    }

    /**
     * Delivered on the main thread because the handler changes adapter data and notifies the
     * RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditProductEvent(ProductHolder productHolder) {
        // Only the own-product list has edit actions, so the other list ignores edit events.
        if (!isOwnProduct) {
            return;
        }
        // The row is found through the static ProductHolder.selectedPosition set by the edit
        // click, not through the event. Only these five fields are copied, and proimg may now be a
        // local file path, which bindItem checks for.
        ProductBean product = adapter.getItem(ProductHolder.selectedPosition);
        product.proname = productHolder.product.proname;
        product.postage = productHolder.product.postage;
        product.price = productHolder.product.price;
        product.stock = productHolder.product.stock;
        product.proimg = productHolder.product.proimg;
        // Rebinds just the edited row instead of the whole list.
        adapter.notifyItemChanged(ProductHolder.selectedPosition);
    }

    /**
     * Binds one product row and owns the confirm dialogs and request callbacks that the row
     * actions share.
     */
    public static class ProductManageAdapter extends BaseRecyclerAdapter<ProductBean> {
        private boolean isOwnProduct;
        private ConfirmDialog cancelTopDialog;
        private ConfirmDialog topDialog;
        private ConfirmDialog offlineDialog;
        private ShareDialog shareHelper;
        /**
         * Each confirmed action replaces these callback fields with a new callback for the latest
         * request.
         */
        private BaseApiCallback<Void> deleteRequest;
        private BaseApiCallback<Void> topRequest;

        /**
         * The three confirm dialogs are built once, each with its fixed message. Every click
         * installs a new confirm listener, so a dialog always acts on the row that opened it last.
         */
        public ProductManageAdapter(Activity activity, boolean isOwnProduct) {
            super(activity, R.layout.item_shop_manage_product);
            this.isOwnProduct = isOwnProduct;
            offlineDialog = new ConfirmDialog(activity, activity.getString(
                    R.string.product_detail_confirm_offline_product));
            topDialog = new ConfirmDialog(activity, activity.getString(
                    R.string.product_detail_confirm_ontop_product));
            cancelTopDialog = new ConfirmDialog(activity, activity.getString(
                    R.string.product_detail_confirm_undertop_product));
        }

        @Override
        protected void bindItem(ViewHolder holder, final ProductBean bean, final int position) {
            ImageView avatarView = holder.getView(R.id.iv_product_avatar);
            TextView nameView = holder.getView(R.id.tv_product_name);
            TextView priceView = holder.getView(R.id.tv_product_price);
            TextView saleNumView = holder.getView(R.id.tv_product_sale_num);
            TextView postageView = holder.getView(R.id.tv_product_postage);
            TextView storeNumView = holder.getView(R.id.tv_product_store_num);
            TextView commissionView = holder.getView(R.id.tv_product_commission);
            final LinearLayout settingsLayout = holder.getView(R.id.ll_shop_manage_settings);
            final TextView editView = holder.getView(R.id.tv_shop_manage_edit);
            TextView previewView = holder.getView(R.id.tv_shop_manage_preview);
            TextView shareView = holder.getView(R.id.tv_shop_manage_share);
            final TextView topView = holder.getView(R.id.tv_shop_manage_top);
            TextView buyingView = holder.getView(R.id.tv_shop_manage_buying);
            TextView offlineView = holder.getView(R.id.tv_shop_manage_offline);
            final ImageButton expandButton = holder.getView(R.id.btn_product_expand);

            // An edited product may carry a local file path instead of a server image path
            File avatarFile = new File(bean.proimg);
            // If the value names an existing file, it is loaded as is; otherwise it is treated as
            // a server path and turned into a URL.
            if (avatarFile.exists()) {
                ImageLoader.getInstance().loadImage(avatarView, bean.proimg);
            } else {
                ImageLoader.getInstance().loadImage(avatarView, ImageUrlBuilder.build(bean.proimg));
            }

            nameView.setText(bean.proname);
            priceView.setText(context.getString(R.string.common_money, bean.price));
            // A null or empty sell count is shown as "0" instead of an empty value; stock below
            // follows the same rule.
            if (TextUtils.isEmpty(bean.sellnum)) {
                saleNumView.setText(context.getString(R.string.product_detail_sell_count, "0"));
            } else {
                saleNumView.setText(context.getString(R.string.product_detail_sell_count, bean.sellnum));
            }
            if (TextUtils.isEmpty(bean.stock)) {
                storeNumView.setText(context.getString(R.string.product_detail_store_count, "0"));
            } else {
                storeNumView.setText(context.getString(R.string.product_detail_store_count, bean.stock));
            }

            // In the other-products mode, postage and commission are shown, each defaulting to
            // "0.00" when null or empty.
            if (!isOwnProduct) {
                if (TextUtils.isEmpty(bean.postage)) {
                    postageView.setText(context.getString(R.string.product_detail_post_price, "0.00"));
                } else {
                    postageView.setText(context.getString(R.string.product_detail_post_price, bean.postage));
                }
                if (TextUtils.isEmpty(bean.yongjin)) {
                    commissionView.setText(context.getString(R.string.mine_shop_manage_commission, "0.00"));
                } else {
                    commissionView.setText(context.getString(R.string.mine_shop_manage_commission, bean.yongjin));
                }
            } else {
                // In own-product mode, both rows are collapsed by setting their layout height to 0
                // instead of changing their visibility.
                postageView.getLayoutParams().height = 0;
                commissionView.getLayoutParams().height = 0;
            }

            // Each bind resets the settings panel to collapsed, because a recycled holder may
            // still show the panel expanded for an earlier row.
            settingsLayout.setVisibility(View.GONE);
            expandButton.setImageResource(R.drawable.ic_shop_manage_collapse);
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the panel; the icon follows the state, showing the expand image
                    // while the panel is open and the collapse image while it is closed.
                    if (settingsLayout.getVisibility() != View.VISIBLE) {
                        settingsLayout.setVisibility(View.VISIBLE);
                        expandButton.setImageResource(R.drawable.ic_shop_manage_expand);
                    } else {
                        settingsLayout.setVisibility(View.GONE);
                        expandButton.setImageResource(R.drawable.ic_shop_manage_collapse);
                    }
                }
            });
            previewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductDetailActivity.startById(context, bean.id, bean.useid);
                }
            });
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new ShareDialog is made on every click. The product id is formatted into a
                    // mode-specific page address with Locale.ENGLISH, so digits are not localized.
                    shareHelper = new ShareDialog(null, bean.id, false);
                    shareHelper.setShareTitle(bean.proname);
                    if (isOwnProduct) {
                        shareHelper.setShareUrl(String.format(Locale.ENGLISH,
                                "http://www.shop.example/Goods/goodsshow/id/%s.html", bean.id));
                    } else {
                        shareHelper.setShareUrl(String.format(Locale.ENGLISH,
                                "http://www.shop.example/Goods/goodsdetails/id/%s.html", bean.id));
                    }
                    shareHelper.show((Activity) context);
                }
            });
            offlineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position is passed along, but deletion removes the bean itself.
                    confirmOffline(position, bean);
                }
            });
            if (isOwnProduct) {
                // The label follows the current pin state: exactly "1" shows the cancel text, and
                // any other value shows the pin text.
                topView.setText("1".equals(bean.top) ? R.string.common_cancel : R.string.common_top);
                topView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleTop(topView, bean);
                    }
                });
                buyingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SetBuyingTimeActivity.start(context, bean.id);
                    }
                });
                editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position must be stored before the editor opens, because
                        // onEditProductEvent later reads it to find the row to update.
                        ProductHolder.selectedPosition = position;
                        AddCommodityActivity.start(context, bean.id);
                    }
                });
            } else {
                // Other people's products hide the pin, buying-time and edit actions.
                topView.setVisibility(View.GONE);
                buyingView.setVisibility(View.GONE);
                editView.setVisibility(View.GONE);
            }
        }

        /**
         * Installs a fresh confirm listener for this row, then shows the shared dialog. On confirm
         * it dismisses the dialog and sends "delPro" with the session token and product id; only a
         * successful response removes the product from the list.
         */
        private void confirmOffline(final int position, final ProductBean bean) {
            offlineDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    offlineDialog.dismiss();
                    deleteRequest = new BaseApiCallback<Void>((Activity) context, "") {
                        @Override
                        public void onSuccess(Void obj) {
                            super.onSuccess(obj);
                            // Removes the product of the row that was confirmed. The whole
                            // list is then refreshed so that every row is rebound and its captured
                            // position matches the shortened list again.
                            ProductManageAdapter.this.data.remove(bean);
                            ProductManageAdapter.this.notifyDataSetChanged();
                        }
                    };
                    String token = UserSession.getInstance().getToken(context);
                    UserApi.request("delPro", deleteRequest, token, bean.id);
                }

                @Override
                public void onCancel() {
                    offlineDialog.dismiss();
                }
            });
            // Guards against showing the dialog twice, for example after repeated taps.
            if (!offlineDialog.isShowing()) {
                offlineDialog.show();
            }
        }

        /**
         * Opens the pin or unpin dialog according to bean.top. Both paths send the same "top"
         * request with the token and product id. On success the handler flips the state read at
         * response time, updates the button label and shows a toast.
         */
        private void toggleTop(final TextView button, final ProductBean bean) {
            // Only an exact "1" opens the unpin dialog. Any other value, including null or an empty
            // string, opens the pin dialog.
            if (!"1".equals(bean.top)) {
                topDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        topDialog.dismiss();
                        topRequest = new BaseApiCallback<Void>((Activity) context, "") {
                            @Override
                            public void onSuccess(Void obj) {
                                super.onSuccess(obj);
                                // The new state is worked out from bean.top when the response
                                // arrives: "1" becomes "0" and the pin label, and any other value
                                // becomes "1" and the cancel label.
                                if ("1".equals(bean.top)) {
                                    bean.top = "0";
                                    button.setText(R.string.common_top);
                                    ToastUtils.show(ProductManageAdapter.this.context,
                                            ProductManageAdapter.this.context.getString(R.string.mine_shop_manage_cancel_top_success_toast));
                                } else {
                                    bean.top = "1";
                                    button.setText(R.string.common_cancel);
                                    ToastUtils.show(ProductManageAdapter.this.context,
                                            ProductManageAdapter.this.context.getString(R.string.mine_shop_manage_top_success_toast));
                                }
                            }
                        };
                        String token = UserSession.getInstance().getToken(context);
                        UserApi.request("top", topRequest, token, bean.id);
                    }

                    @Override
                    public void onCancel() {
                        topDialog.dismiss();
                    }
                });
                if (!topDialog.isShowing()) {
                    topDialog.show();
                }
            } else {
                // Unpin path: the same request and success handling, but shown with the cancel-top
                // confirmation message.
                cancelTopDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        cancelTopDialog.dismiss();
                        topRequest = new BaseApiCallback<Void>((Activity) context, "") {
                            @Override
                            public void onSuccess(Void obj) {
                                super.onSuccess(obj);
                                if ("1".equals(bean.top)) {
                                    bean.top = "0";
                                    button.setText(R.string.common_top);
                                    ToastUtils.show(ProductManageAdapter.this.context,
                                            ProductManageAdapter.this.context.getString(R.string.mine_shop_manage_cancel_top_success_toast));
                                } else {
                                    bean.top = "1";
                                    button.setText(R.string.common_cancel);
                                    ToastUtils.show(ProductManageAdapter.this.context,
                                            ProductManageAdapter.this.context.getString(R.string.mine_shop_manage_top_success_toast));
                                }
                            }
                        };
                        String token = UserSession.getInstance().getToken(context);
                        UserApi.request("top", topRequest, token, bean.id);
                    }

                    @Override
                    public void onCancel() {
                        cancelTopDialog.dismiss();
                    }
                });
                // Same double-show guard as for the pin dialog.
                if (!cancelTopDialog.isShowing()) {
                    cancelTopDialog.show();
                }
            }
        }
    }
}
