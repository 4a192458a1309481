/*
 * Shows two expandable groups, search history and hot searches, filled from one SearchApi request.
 * onActivityCreated shows the loading state, attaches an adapter that shares the fragment's groups
 * list, and calls loadHotSearch, which adds two titled but childless groups and then requests
 * "searchlist". On success the history and hot keyword lists go into groups 0 and 1, both are
 * expanded and content is shown; on failure content is shown with the empty groups. Tapping a
 * keyword posts a SearchActivity.SearchEvent on EventBus.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.SearchApi;
import tv.v51.android.base.BaseFragment;
import tv.v51.android.model.HotSearchBean;
import tv.v51.android.ui.find.search.SearchActivity;
import tv.v51.android.view.CommonLayout;

/**
 * hot search
 * */
public class SearchHotFragment extends BaseFragment {

    private Context context;
    private CommonLayout layout;
    private ExpandableListView listView;

    private SearchAdapter adapter;
    private ApiCallback<HotSearchBean> searchCallback;
    /**
     * The adapter holds this same list instance, so adding to it and calling notifyDataSetChanged
     * is how the fragment updates what the adapter shows.
     */
    private List<HotSearchBean> groups = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_expandable_listview, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getContext();
        View root = getView();

        layout = ViewFinder.find(root, R.id.common_layout);
        // Loading stays visible until the request callback switches to content, on success and
        // failure alike.
        layout.showLoading();
        layout.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_ededed));
        listView = ViewFinder.find(root, R.id.common_content);

        // initialize adapter
        adapter = new SearchAdapter(context, groups);
        listView.setAdapter(adapter);
        // Passing null removes the default expand indicator from the group rows.
        listView.setGroupIndicator(null);

        // load hot search
        loadHotSearch();
    }

    /**
     * Groups are appended in a fixed order, history at index 0 and hot at index 1, and the
     * callback writes into those indices; a second call would append two more groups while the
     * callback still fills only the first two.
     */
    private void loadHotSearch() {
        HotSearchBean searchHistoryGroup = new HotSearchBean();
        searchHistoryGroup.title = context.getString(R.string.search_history);
        HotSearchBean searchHotGroup = new HotSearchBean();
        searchHotGroup.title = context.getString(R.string.search_hot);

        groups.add(searchHistoryGroup);
        groups.add(searchHotGroup);
        // The headers reach the adapter before the request, so they exist whether the request
        // succeeds or fails.
        adapter.notifyDataSetChanged();

        searchCallback = new ApiCallback<HotSearchBean>() {
            @Override
            public void onSuccess(HotSearchBean data) {
                // Only non-empty lists replace the defaults, and the hot list is stored in the hot
                // group's history field because the adapter reads children from history for every
                // group. Example: an empty history and three hot keywords give group 0 no children
                // and group 1 three.
                if (data.history != null && data.history.size() > 0) {
                    groups.get(0).history = data.history;
                }
                if (data.hot != null && data.hot.size() > 0) {
                    groups.get(1).history = data.hot;
                }
                // Expansion follows the data assignment; a group with no children expands to
                // nothing.
                listView.expandGroup(0);
                listView.expandGroup(1);
                adapter.notifyDataSetChanged();
                layout.showContent();
            }

            @Override
            public void onFailure(ApiError error) {
                // Failure only leaves the loading state; both headers remain without keywords and
                // no error is shown here.
                layout.showContent();
            }
        };
        SearchApi.request("searchlist", searchCallback);
    }

    /**
     * Reads group titles and keyword children straight from the shared HotSearchBean list; ids are
     * positions and are reported as not stable.
     */
    private class SearchAdapter extends BaseExpandableListAdapter {

        private Context context;
        private List<HotSearchBean> groups;

        public SearchAdapter(Context context, List<HotSearchBean> groups) {
            this.context = context;
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // HotSearchBean starts history as an empty list, so a group left without data has no children.
            return groups.get(groupPosition).history.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).history.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder;
            // A new row is inflated and its views cached in a holder tag only when there is no
            // recycled view; otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_find_search_group, parent, false);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_find_search_group_name);
                groupViewHolder.removeView = (TextView) convertView
                        .findViewById(R.id.tv_find_search_group_search_remove);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }

            groupViewHolder.titleView.setText(groups.get(groupPosition).title);
            // The remove action in the group layout is hidden for both groups, so history cannot
            // be cleared from this screen.
            groupViewHolder.removeView.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_find_hot_search_child, parent, false);
                childViewHolder = new ChildViewHolder();
                childViewHolder.itemLayout = (LinearLayout) convertView
                        .findViewById(R.id.item_search_child);
                childViewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_find_hot_search_child_name);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }

            // The keyword is captured per bind and the listener replaced each time, so a recycled
            // row always posts its current keyword.
            final String keyword = groups.get(groupPosition).history.get(childPosition);
            childViewHolder.nameView.setText(keyword);
            childViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchActivity.SearchEvent event = new SearchActivity.SearchEvent();
                    event.keyword = keyword;
                    // Whichever subscriber handles SearchEvent performs the search; this adapter
                    // only posts the keyword.
                    EventBus.getDefault().post(event);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class GroupViewHolder {
            public TextView titleView;
            public TextView removeView;
        }

        class ChildViewHolder {
            public LinearLayout itemLayout;
            public TextView nameView;
        }
    }
}
