/*
 * Shows the user's favorited products and removes a row once that product is un-liked. A
 * ListPresenter subclass requests the list through IndexApi with the session token and a null last
 * argument. Tapping a row's like view stores the row position in the static
 * PostSelection.selectedPosition before FavoriteLikePresenter handles the tap. When a
 * PostSelection event arrives over EventBus, the activity checks that the product at the stored
 * position has the event's postId, and only then removes the row.
 */
package tv.v51.android.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.IndexApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.FavoriteProductBean;
import tv.v51.android.presenter.FavoriteLikePresenter;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.shop.activity.ProductDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.PostSelection;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * 收藏的产品列表
 *
 * @see FavoriteProductActivity.FavoriteProductAdapter
 */
public class FavoriteProductActivity extends BaseActivity {

    @InjectView
    private ToolbarPage titleBarPresenter = new ToolbarPage();
    private FavoriteProductAdapter adapter;
    /**
     * onLoadMore runs in the presenter, so this is the presenter, passed as the request callback.
     */
    private ListPresenter<FavoriteProductBean> listPresenter = new ListPresenter<FavoriteProductBean>(
            Integer.MAX_VALUE) {
        @Override
        public void onLoadMore() {
            //获取关注产品列表
            IndexApi.request("guanprolist", this,
                    UserSession.getInstance().getToken(FavoriteProductActivity.this), null);
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, FavoriteProductActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!(context instanceof Activity)) { //如果不是Activity启动需要配置以下
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarPresenter.showBackTitleRes(R.string.mine_like_commodity);

        CommonLayout layout = ViewFinder.findView(this, R.id.common_layout);
        RecyclerView recyclerView = ViewFinder.findView(this, R.id.common_content);

        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Kept in a field because onLikeProductEvent reads it.
        adapter = new FavoriteProductAdapter(this);
        recyclerView.setAdapter(adapter);
        listPresenter.load(layout, recyclerView, adapter);
        // The adapter is assigned before registration, and both the event delivery and onCreate
        // run on the main thread, so the handler never sees a null adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeProductEvent(PostSelection selection) {
        // Out-of-range positions are skipped.
        if (PostSelection.selectedPosition >= 0 && PostSelection.selectedPosition < adapter.getItemCount()) {
            FavoriteProductBean product = adapter.getItem(PostSelection.selectedPosition);
            // The id check makes sure the row at the stored position is still the product the
            // event names; a null product id never matches. Example: tapping row 2 stores 2, and
            // an event whose postId equals row 2's id removes it, while any other id leaves the
            // list as it is.
            if (product.id != null && product.id.equals(selection.postId)) {
                adapter.removeItem(PostSelection.selectedPosition);
            }
        }
    }

    /**
     * Favorite Product Adapter 收藏产品列表的Adapter
     */
    public static class FavoriteProductAdapter extends BaseRecyclerAdapter<FavoriteProductBean> {
        /**
         * A single presenter, created from the activity, serves every row.
         */
        private FavoriteLikePresenter likePresenter;

        public FavoriteProductAdapter(Activity activity) {
            super(activity, R.layout.item_shop_list);
            likePresenter = new FavoriteLikePresenter(activity);
        }

        @Override
        protected void bindItem(ViewHolder holder, final FavoriteProductBean item, final int position) {
            ImageView ivProduct = holder.getView(R.id.iv_shop_product);
            TextView tvPrice = holder.getView(R.id.tv_shop_product_price);
            TextView tvName = holder.getView(R.id.tv_shop_product_name);
            final TextView likeView = holder.getView(R.id.tv_shop_product_like);

            String url = ImageUrlBuilder.buildUrl(item.proimg);
            ImageLoader.getInstance().loadImage(ivProduct, url);

            tvName.setText(item.proname);
            tvPrice.setText(context.getString(R.string.common_money, item.price));
            // The like icon is reset on each bind before updateLikeView applies the state of this
            // item, since rows are recycled.
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_shop_like, 0, 0, 0);
            likePresenter.updateLikeView(likeView, item);
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is stored before clickLike runs, so an event that follows the
                    // click refers to this row.
                    PostSelection.selectedPosition = position;
                    likePresenter.clickLike(likeView, item);
                }
            });

            holder.getView(R.id.rl_shop_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail page is opened by product id and useid rather than by passing the
                    // whole bean.
                    ProductDetailActivity.startById(context, item.id, item.useid);
                }
            });
        }
    }
}
