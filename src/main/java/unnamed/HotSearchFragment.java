/*
 * Shows a two-group expandable list of search keywords, history first and hot second, and
 * broadcasts a keyword when the user taps one. Once the fragment's activity is ready, the fragment
 * builds the list, shows a loading state and asks the search service for both keyword lists. The
 * callback copies any non-empty list into its group, expands both groups and reveals the content.
 * The adapter reads the same groups list that the fragment fills, so changes appear only after
 * notifyDataSetChanged. A tapped keyword is posted on the default EventBus as a search event for
 * any subscriber.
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
import tv.v51.android.ui.post.create.CreatePostSearchActivity;
import tv.v51.android.view.CommonLayout;

public class HotSearchFragment extends BaseFragment {

    private Context context;
    private CommonLayout layout;
    private ExpandableListView listView;
    /**
     * The adapter shares this list by reference. Index 0 is the history group and index 1 is the
     * hot group, and loadSearchData rebuilds the list in that order.
     */
    private List<HotSearchBean> groups = new ArrayList<>();
    private HotSearchAdapter adapter;
    private ApiCallback<HotSearchBean> searchCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_expandable_listview, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getContext();

        // The loading state is shown before the request starts, and either callback branch
        // replaces it with the content.
        layout = ViewFinder.findView(getView(), R.id.common_layout);
        layout.showLoading();
        layout.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_ededed));

        listView = ViewFinder.findView(getView(), R.id.common_content);
        adapter = new HotSearchAdapter(context, groups);
        listView.setAdapter(adapter);
        // Passing null removes the default expand and collapse arrow from the group rows.
        listView.setGroupIndicator(null);
        loadSearchData();
    }

    private void loadSearchData() {
        HotSearchBean group0 = new HotSearchBean();
        group0.title = context.getString(R.string.search_history);
        HotSearchBean group1 = new HotSearchBean();
        group1.title = context.getString(R.string.search_hot);
        // Clearing first keeps the list at exactly two groups if loadSearchData runs again.
        groups.clear();
        groups.add(group0);
        groups.add(group1);
        // Both groups show their titles before the request returns. Their history lists stay
        // empty, as the bean starts them, until onSuccess fills them.
        adapter.notifyDataSetChanged();

        searchCallback = new ApiCallback<HotSearchBean>() {
            @Override
            public void onSuccess(HotSearchBean result) {
                // An absent or empty history list leaves group 0 with the list it already has
                // instead of replacing it.
                if (result.history != null && result.history.size() > 0) {
                    groups.get(0).history = result.history;
                }
                if (result.hot != null && result.hot.size() > 0) {
                    // The hot keywords go into the history field of group 1, because the adapter
                    // reads the children of every group from history.
                    groups.get(1).history = result.hot;
                }

                // Both groups are opened before notifying, so the new children appear without the
                // user tapping the titles.
                listView.expandGroup(0);
                listView.expandGroup(1);
                adapter.notifyDataSetChanged();
                layout.showContent();
            }

            @Override
            public void onFailure(ApiError error) {
                // On failure the content is still shown, so the user sees the two titles from the
                // earlier notify with whatever children they already hold.
                layout.showContent();
            }
        };
        SearchApi.request("searchlist", searchCallback);
    }


    /**
     * Group and child counts come straight from the shared list, so each group's history must be
     * non-null whenever the list view asks for children.
     */
    private class HotSearchAdapter extends BaseExpandableListAdapter {

        private Context context;
        private List<HotSearchBean> groups;

        public HotSearchAdapter(Context context, List<HotSearchBean> groups) {
            this.context = context;
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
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
            // Ids are just positions and hasStableIds returns false, so the list view cannot carry
            // row identity across data changes.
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
            GroupHolder holder = null;

            // A new row inflates its layout once and caches its views in a holder tag. A recycled
            // row reuses that tag, so every value below must be set on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_find_search_group, parent, false);
                holder = new GroupHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.tv_find_search_group_name);
                holder.removeView = (TextView) convertView.findViewById(R.id.tv_find_search_group_search_remove);

                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.nameView.setText(groups.get(groupPosition).title);
            // The remove control in the group layout is always hidden here.
            holder.removeView.setVisibility(View.GONE);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_find_hot_search_child, parent, false);
                holder = new ChildHolder();

                holder.container = (LinearLayout) convertView.findViewById(R.id.item_search_child);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_find_hot_search_child_name);

                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            final String text = groups.get(groupPosition).history.get(childPosition);
            holder.nameView.setText(text);
            // The listener is replaced on every bind, because a recycled row would otherwise post
            // the keyword of the row it showed before.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreatePostSearchActivity.SearchEvent event = new CreatePostSearchActivity.SearchEvent();
                    event.keyword = text;
                    // Tapping a child posts one event whose keyword is exactly the text shown in
                    // that row. This fragment only publishes the event and does not subscribe to
                    // it.
                    EventBus.getDefault().post(event);
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class GroupHolder {
            public TextView nameView;
            public TextView removeView;
        }

        class ChildHolder {
            public LinearLayout container;
            public TextView nameView;
        }
    }

}
