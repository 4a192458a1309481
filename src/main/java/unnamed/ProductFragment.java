/*
 * Shows a padded, grey-backed list of products passed in as fragment arguments, with an empty
 * state when the list is missing or empty. It uses the shop list adapter from
 * ProductFilterActivity. newInstance stores the products under the same key that onCreateView
 * reads back, and all view setup happens in onCreateView before the layout is returned.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import tv.v51.android.base.BaseFragment;
import tv.v51.android.model.ProductBean;
import tv.v51.android.ui.common.ProductFilterActivity;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

public class ProductFragment extends BaseFragment {

    /**
     * This key equals the literal read in onCreateView and the key written by the search pager, so
     * both routes supply the list.
     */
    private final static String PRODUCTS_KEY = "argument";

    public static ProductFragment newInstance(ArrayList<ProductBean> products) {
        ProductFragment fragment = new ProductFragment();
        Bundle data = new Bundle();
        data.putParcelableArrayList(PRODUCTS_KEY, products);
        fragment.setArguments(data);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.common_recycle_view, container, false);

        CommonLayout view = ViewFinder.findView(layout, R.id.common_layout);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));

        RecyclerView recyclerView = ViewFinder.findView(layout, R.id.common_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        recyclerView.removeItemDecoration(new DividerDecoration(getActivity()));
        int margin = getResources().getDimensionPixelSize(R.dimen.common_margin);
        // Only the horizontal padding uses the common margin, so rows are inset at the sides but
        // reach the top and bottom.
        recyclerView.setPadding(margin, 0, margin, 0);
        ProductFilterActivity.ShopListAdapter adapter = new ProductFilterActivity.ShopListAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        List<ProductBean> productList = getArguments().getParcelableArrayList("argument");
        // A null or empty list shows the empty state and leaves the adapter without data.
        if (productList == null || productList.isEmpty()) {
            view.showEmpty();
        } else {
            adapter.setData(productList);
            recyclerView.scrollToPosition(0);
            view.showContent();
        }
        return layout;
    }
}
