/*
 * Runs the same paged loading flow as a plain list presenter, but each response is a wrapper
 * implementing ListProvider, whose getList supplies the items of type K. load wires the layout,
 * the RecyclerView, the adapter and a LoadMoreHelper that calls the subclass's onLoadMore, then
 * calls reload. Both reload and resetState clear the adapter, set pageIndex to 1, restore pageSize
 * to 21 and fetch again; only reload also shows the loading state. The first non-empty page fixes
 * pageSize to its own length, with a minimum of 8. Any later page longer than that is skipped.
 */
package tv.v51.android.presenter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

import unnamed.ApiError;

/**
 * T is the response wrapper and K is the item type held by the adapter.
 */
public abstract class PagedListPresenter<T extends ListProvider<K>, K> implements ApiCallback<T> {

    private CommonLayout layout;

    private RecyclerView recyclerView;

    private BaseRecyclerAdapter<K> adapter;

    protected int pageIndex;

    protected int pageSize;

    private BaseRecyclerAdapter.LoadMoreHelper<K> loadMore;

    public PagedListPresenter() {
        pageIndex = 1;
        pageSize = 21;
    }

    public PagedListPresenter(int pageSize) {
        pageIndex = 1;
        this.pageSize = pageSize;
    }

    public void load(CommonLayout layout, RecyclerView recyclerView, BaseRecyclerAdapter<K> adapter) {
        this.layout = layout;
        this.recyclerView = recyclerView;
        this.adapter = adapter;

        loadMore = new BaseRecyclerAdapter.LoadMoreHelper<>();
        loadMore.attach(recyclerView, adapter);
        loadMore.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                PagedListPresenter.this.onLoadMore();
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
        loadMore.reset(recyclerView, adapter);
        adapter.setData(new ArrayList<K>());

        pageIndex = 1;
        // pageSize must be restored here because onSuccess overwrites it from the first page of
        // the previous load.
        pageSize = 21;

        layout.showLoading();
        onLoadMore();
    }

    /**
     * Performs the same reset as reload but without showLoading, so the layout keeps its current
     * state while page 1 is fetched.
     */
    public void resetState() {
        loadMore.reset(recyclerView, adapter);
        adapter.setData(new ArrayList<K>());

        pageIndex = 1;
        pageSize = 21;
        onLoadMore();
    }

    public abstract void onLoadMore();

    @Override
    public void onSuccess(T result) {
        // A null wrapper or null list gives the empty state on page 1 and no-more on later pages.
        // pageIndex is not advanced, so another load asks for the same page.
        if (result == null || result.getList() == null) {
            if (pageIndex == 1) {
                layout.showEmpty();
            } else {
                loadMore.showNoMore();
            }
        } else {
            if (pageIndex == 1) {
                if (!result.getList().isEmpty()) {
                    // Example: a first page of 5 sets pageSize to 8, so that page shows no-more. A
                    // first page of 30 sets pageSize to 30.
                    pageSize = result.getList().size();
                    if (pageSize < 8) {
                        pageSize = 8;
                    }
                    layout.showContent();
                } else {
                    layout.showEmpty();
                }
            }

            // a page larger than the page size is not added
            if (result.getList().size() <= pageSize) {
                adapter.addAll(result.getList());

                // Only a page exactly pageSize long can reach has-more, since longer pages were
                // skipped above.
                if (result.getList().size() >= pageSize) {
                    loadMore.showHasMore();
                } else {
                    loadMore.showNoMore();
                }
            }

            // Advances even when the page was skipped, so the next load requests the following
            // page.
            pageIndex++;
        }
    }

    @Override
    public void onFailure(ApiError error) {
        // pageIndex stays put on failure. Code 400 means "no data": empty on page 1, end of list
        // later.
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
