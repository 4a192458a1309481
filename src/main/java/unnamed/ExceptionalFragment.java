/*
 * Shows a chapter's reward controls above a paged list of products tied to that chapter.
 * newInstance puts the chapter into the arguments, and onCreateView reads it back along with the
 * user token. initViews then builds a header holding the reward buttons, a title and a
 * RewardListPresenter, and attaches that header to the adapter. initData starts productPresenter,
 * whose onLoadMore requests one page of "jiaoproduct" per call and whose callbacks replace the
 * loading view with content. A successful return from the reward screen reloads the reward list,
 * and onDestroyView cancels the product load.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.IndexApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.ChapterListBean;
import tv.v51.android.model.ProductBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.RewardListPresenter;
import tv.v51.android.ui.reward.RewardMoneyActivity;
import tv.v51.android.ui.reward.RewardPeopleActivity;
import tv.v51.android.ui.shop.activity.ProductDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

public class ExceptionalFragment extends LazyFragment implements View.OnClickListener {
    /**
     * Argument key shared by newInstance, which writes the chapter, and onCreateView, which reads
     * it.
     */
    private static final String EXTRA_DATA = "exceptional_data";
    /**
     * Request code given to RewardMoneyActivity and matched in onActivityResult to refresh the
     * reward list.
     */
    private static final int REQUEST_REWARD_MONEY = 103;
    /**
     * Type string handed to RewardListPresenter; onClick passes the same literal to both reward
     * screens.
     */
    private static final String TYPE = "jiao";
    private RecyclerView recyclerView;
    private RelatedProductAdapter adapter;
    private CommonLayout layout;
    private ChapterListBean chapter;
    private Context context;
    private RewardListPresenter rewardListPresenter;
    private String token;
    private TextView titleView;
    /**
     * Puts the chapter in the arguments so onCreateView can read it; onCreateView dereferences
     * getArguments() without a check, and that returns null for a fragment given no arguments.
     */
    public static ExceptionalFragment newInstance(ChapterListBean chapter) {
        ExceptionalFragment fr = new ExceptionalFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_DATA, chapter);
        fr.setArguments(bundle);
        return fr;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // chapter and token must be set before initViews, which uses chapter.id, and before any
        // load, since onLoadMore sends both.
        chapter = getArguments().getParcelable(EXTRA_DATA);
        View view = inflater.inflate(R.layout.fragment_exceptional, container, false);
        context = getContext();
        token = UserSession.getInstance().getToken(context);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        layout = ViewFinder.findView(view, R.id.common_layout);
        layout.showLoading();
        // Inflated against layout for its layout params but not attached; it becomes the adapter's
        // header, so it scrolls with the product list.
        View headerView = LayoutInflater.from(context).inflate(R.layout.item_chapter_related_equipment, layout, false);
        ViewFinder.findView(headerView, R.id.tv_post_detail_reward).setOnClickListener(this);
        ViewFinder.findView(headerView, R.id.tv_post_detail_reward_num).setOnClickListener(this);
        titleView = ViewFinder.findView(headerView, R.id.tv_course_product_title);
        // The presenter works on the header's views for this chapter and is reloaded from
        // onActivityResult after a reward.
        rewardListPresenter = new RewardListPresenter(headerView, chapter.id, TYPE);
        recyclerView = ViewFinder.findView(view, R.id.common_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RelatedProductAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.addHeaderView(headerView);
        ShopFragment.setupAppBarScroll(getActivity(), recyclerView);
    }

    @Override
    public void initData() {
        productPresenter.load(layout, recyclerView, adapter);
    }


    /**
     * Created with the fragment, before any view exists; its callbacks use layout, titleView,
     * chapter and token, so a load must not run before onCreateView has set them.
     */
    private ListPresenter<ProductBean> productPresenter = new ListPresenter<ProductBean>() {

        @Override
        public void onLoadMore() {
            IndexApi.RelatedEquipmentParams params = new IndexApi.RelatedEquipmentParams();
            params.jiaoid = chapter.id;
            params.token = token;
            // pageIndex comes from ListPresenter; each request asks for a fixed 21 items, and both
            // values are sent as strings.
            params.page = String.valueOf(pageIndex);
            params.pagesize = String.valueOf(21);
            IndexApi.request("jiaoproduct", this, params);
        }

        @Override
        public void onSuccess(List<ProductBean> list) {
            // The base class handles the page first; then the loading view is replaced, the data
            // is marked loaded and the header title is shown.
            super.onSuccess(list);
            layout.showContent();
            setDataInitialized(true);
            titleView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(ApiError error) {
            // Content is still shown so the loading view goes away, but the product title is
            // hidden.
            super.onFailure(error);
            layout.showContent();
            titleView.setVisibility(View.GONE);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (productPresenter != null) {
            // Stops the pending product request when the view is torn down, since its callbacks
            // touch views of this layout.
            productPresenter.cancelLoad();
        }
    }

    @Override
    public void cancelInit() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_post_detail_reward:
                // Started for a result with REQUEST_REWARD_MONEY so that a completed reward
                // triggers the refresh in onActivityResult.
                RewardMoneyActivity.start(this, REQUEST_REWARD_MONEY, chapter.id,null,  "jiao");
                break;
            case R.id.tv_post_detail_reward_num:
                // The chapter title is passed for two parameters, followed by an empty string.
                RewardPeopleActivity.start(getContext(), chapter.id,  "jiao", chapter.title, chapter.title, "");
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled reward screen changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REWARD_MONEY:
                    ToastUtils.showToast(context, getString(R.string.reward_money_successed));
                    //刷新打赏列表
                    rewardListPresenter.reload(chapter.id, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds each ProductBean into item_exceptional_related_equipment; initViews adds the header
     * view on top.
     */
    private static class RelatedProductAdapter extends BaseRecyclerAdapter<ProductBean> {

        public RelatedProductAdapter(Context context) {
            super(context, R.layout.item_exceptional_related_equipment);
        }

        @Override
        protected void bindItem(ViewHolder holder, final ProductBean product, int position) {
            ImageView header = holder.getView(R.id.iv_related_equipment_header);
            TextView name = holder.getView(R.id.tv_related_equipment_name);
            TextView price = holder.getView(R.id.tv_related_equipment_price);
            ImageLoader.getInstance().loadImage(header, ImageUrlBuilder.build(product.proimg));
            name.setText(product.proname);
            // The price is shown after a yuan sign, e.g. a price of 99 reads ¥99.
            price.setText("¥" +product.price);
            holder.getView(R.id.tv_related_see_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the context kept by BaseRecyclerAdapter to open the product's detail by
                    // id.
                    ProductDetailActivity.startById(RelatedProductAdapter.this.context, product.id,null);
                }
            });
        }
    }

}
