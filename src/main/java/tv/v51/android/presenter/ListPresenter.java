/*
 * Drives paged loading into a RecyclerView hosted by a CommonLayout, for responses that are plain
 * lists. load stores the layout, view and adapter, attaches a LoadMoreHelper whose scroll callback
 * calls the subclass's onLoadMore, and then calls reload. reload shows the loading state, and
 * resetState clears the adapter, returns to page 1 and fetches again. Subclasses issue the request
 * for pageIndex and pageSize, passing this as the callback. onSuccess appends items, decides
 * whether more pages exist and advances pageIndex, while onFailure picks an error or empty state.
 * load must run before reload or resetState, because both use the fields it sets.
 */
package tv.v51.android.presenter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

import unnamed.ApiError;

public abstract class ListPresenter<T> implements ApiCallback<List<T>> {

    private CommonLayout layout;

    private RecyclerView recyclerView;

    private BaseRecyclerAdapter<T> adapter;

    /**
     * This is 1-based. It advances only on success, so while a request is in flight it names the
     * page being fetched.
     */
    protected int pageIndex;

    /**
     * Defaults to 21. A value of zero or less means the size is taken from the first page.
     */
    protected int pageSize;

    private BaseRecyclerAdapter.LoadMoreHelper<T> loadMore;

    public ListPresenter() {
        pageIndex = 1;
        pageSize = 21;
    }

    public ListPresenter(int pageSize) {
        pageIndex = 1;
        this.pageSize = pageSize;
    }

    public void load(CommonLayout layout, RecyclerView recyclerView, final BaseRecyclerAdapter<T> adapter) {
        this.layout = layout;
        this.recyclerView = recyclerView;
        this.adapter = adapter;

        loadMore = new BaseRecyclerAdapter.LoadMoreHelper<>();
        loadMore.attach(recyclerView, this.adapter);
        loadMore.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                ListPresenter.this.onLoadMore();
            }
        });

        this.layout.setContentView(recyclerView);

        reload();
    }

    public void cancelLoad() {
        if (loadMore != null) {
            loadMore.release();
        }
    }

    public void reload() {
        layout.showLoading();
        resetState();
    }

    public void resetState() {
        loadMore.reset(recyclerView, adapter);
        adapter.setData(new ArrayList<T>());

        pageIndex = 1;
        onLoadMore();
    }

    public abstract void onLoadMore();

    @Override
    public void onSuccess(List<T> list) {
        if (pageIndex == 1) {
            if (list == null || list.isEmpty()) {
                layout.showEmpty();
            } else {
                // Example: a first page of 6 items with pageSize 0 sets pageSize to 10, so that
                // page reports no more.
                if (pageSize <= 0) {
                    pageSize = list.size();
                    if (pageSize < 10) {
                        pageSize = 10;
                    }
                }
                layout.showContent();
            }
        }

        // A null list on a later page adds nothing and leaves the load-more footer as it was.
        if (list != null) {
            adapter.addAll(list);

            // A full page means more may exist. With pageSize 21, a page of 21 shows has-more and
            // a page of 15 shows no-more.
            if (list.size() >= pageSize) {
                loadMore.showHasMore();
            } else {
                loadMore.showNoMore();
            }
        }

        // Advances on every success, including an empty or null first page.
        pageIndex++;
    }

    @Override
    public void onFailure(ApiError error) {
        // pageIndex is not advanced here, so the next load asks for the same page again. Code 400
        // is handled as "no data": empty on the first page, end of list on later pages.
        if (pageIndex == 1) {
            if (error.code != 400) {
                layout.showError();
            } else {
                layout.showEmpty();
            }
        } else {
            if (error.code == 400) {
                loadMore.showNoMore();
            } else {
                loadMore.showError(null);
            }
        }
    }
}
