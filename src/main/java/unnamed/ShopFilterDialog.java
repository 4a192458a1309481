/*
 * A fragment listing filter names in a RecyclerView with a check mark on the selected entry.
 * newInstance stores the names and the starting position in the arguments, and onCreateView reads
 * them to build the adapter. Tapping a row moves the check mark, rebinds the list, and posts a
 * FilterSelectedEvent with the tapped index on the default EventBus.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.base.BaseFragment;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.DividerDecoration;

public class ShopFilterDialog extends BaseFragment {
    private static final String KEY_FILTERS = "filters";
    private static final String KEY_CURRENT_POSITION = "current_position";

    /**
     * Instances must be built here, because onCreateView reads the arguments and the filters array
     * without checking them.
     */
    public static ShopFilterDialog newInstance(String[] filters, int currentPosition) {
        ShopFilterDialog filterDialog = new ShopFilterDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArray(KEY_FILTERS, filters);
        bundle.putInt(KEY_CURRENT_POSITION, currentPosition);
        filterDialog.setArguments(bundle);
        return filterDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView listView = (RecyclerView) inflater.inflate(R.layout.shop_filter_list, container, false);
        listView.addItemDecoration(new DividerDecoration(getContext()));
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The selection defaults to the first entry when no position was stored.
        FilterAdapter adapter = new FilterAdapter(getContext(), getArguments().getInt(KEY_CURRENT_POSITION, 0));
        adapter.setData(Arrays.asList(getArguments().getStringArray(KEY_FILTERS)));
        listView.setAdapter(adapter);
        return listView;
    }

    private static class FilterAdapter extends BaseRecyclerAdapter<String> {
        /**
         * The selection lives only in the adapter and is not written back to the arguments. A
         * recreated view starts again from the position given to newInstance.
         */
        private int selectedPosition;

        public FilterAdapter(Context context, int selectedPosition) {
            super(context, R.layout.item_shop_filter);
            this.selectedPosition = selectedPosition;
        }

        @Override
        protected void bindItem(ViewHolder holder, String item, final int position) {
            TextView tv = holder.getView(R.id.tv_shop_filter_name);
            tv.setText(item);
            if (selectedPosition == position) {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_shop_filter_selected, 0);
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    // Rebinding every row clears the check mark from the previously selected row.
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new FilterSelectedEvent(selectedPosition));
                }
            });
        }
    }

    public static class FilterSelectedEvent {
        /**
         * Index into the filters array given to newInstance.
         */
        public int position;

        public FilterSelectedEvent(int position) {
            this.position = position;
        }
    }
}
