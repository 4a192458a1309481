/*
 * Shows searched products in a three-column grid, using the product list from the arguments; if
 * that list is absent or empty, the empty state is shown instead.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorio.android.R;

import java.util.ArrayList;

import tv.v51.android.base.BaseFragment;
import tv.v51.android.model.ProductBean;
import tv.v51.android.ui.common.ProductFilterActivity;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.GridSpacingDecoration;

public class SearchProductFragment extends BaseFragment {

    /**
     * The key onCreateView reads, as SearchFragment and SearchPagerFragment store the list.
     */
    private static final String productsArgKey = "argument";

    /**
     * Builds the arguments that onCreateView expects; a null list ends in the empty state.
     */
    public static SearchProductFragment newInstance(
            ArrayList<ProductBean> params) {
        SearchProductFragment fragment = new SearchProductFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(productsArgKey, params);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_recycle_view, container, false);
        CommonLayout layout = ViewFinder.findView(view, R.id.common_layout);
        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));
        RecyclerView content = ViewFinder.findView(view, R.id.common_content);
        // Three columns with GridSpacingDecoration gaps of 8 and 8. The left and right padding is
        // common_margin, and the scrollbars are drawn over the edge outside that padding.
        content.setLayoutManager(new GridLayoutManager(getContext(), 3));
        content.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        GridSpacingDecoration decoration = new GridSpacingDecoration(
                getContext(), 8, 8);
        content.addItemDecoration(decoration);
        int margin = getResources().getDimensionPixelSize(R.dimen.common_margin);
        content.setPadding(margin, 0, margin, 0);
        ProductFilterActivity.ShopGridAdapter adapter =
                new ProductFilterActivity.ShopGridAdapter(getActivity());
        content.setAdapter(adapter);

        Bundle arguments = getArguments();
        ArrayList<ProductBean> products =
                arguments.getParcelableArrayList("argument");

        // The data is set before scrolling to the first item, and the content is shown only when
        // there is at least one product.
        if (products == null || products.isEmpty()) {
            layout.showEmpty();

        } else {
            adapter.setData(products);
            content.scrollToPosition(0);
            layout.showContent();
        }

        return view;
    }
}
