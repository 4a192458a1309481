/*
 * Paged loading for the visitor list. bindViews attaches a load-more helper to the RecyclerView
 * and starts with refresh, and each load-more calls the subclass's requestData. The callbacks
 * below append rows and switch the layout between loading, content, empty and error. page holds
 * the next page to request and advances only on success, while pageSize is reset from the size of
 * the first page.
 */
package tv.v51.android.ui.mine.visit;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.model.VisitBean;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

import unnamed.ApiError;

public abstract class VisitListBase implements ApiCallback<VisitBean> {
    private BaseRecyclerAdapter<VisitBean.VisitDetailBean> adapter;
    private BaseRecyclerAdapter.LoadMoreHelper<VisitBean.VisitDetailBean> loadMoreHelper;
    private CommonLayout layout;
    /**
     * Starts at 1. refresh resets it to 1, and onSuccess increments it after each response it
     * handles.
     */
    protected int page = 1;
    /**
     * The expected page length. The first non-empty page replaces it with that page's size, with a
     * floor of 10.
     */
    protected int pageSize = 21;

    public void bindViews(CommonLayout layout, RecyclerView recyclerView, BaseRecyclerAdapter<VisitBean.VisitDetailBean> adapter) {
        this.layout = layout;
        this.adapter = adapter;
        this.loadMoreHelper = new BaseRecyclerAdapter.LoadMoreHelper<>();
        this.loadMoreHelper.attach(recyclerView, adapter);
        this.loadMoreHelper.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData();
            }
        });
        layout.setContentView(recyclerView);
        refresh();
    }

    public abstract void requestData();

    public void release() {
        if (loadMoreHelper != null) {
            loadMoreHelper.release();
        }
    }

    public void refresh() {
        // Clears the old rows before the first request so that a refresh does not append onto
        // stale data. This needs bindViews to have set the adapter and layout.
        adapter.setData(new ArrayList<VisitBean.VisitDetailBean>());
        page = 1;
        layout.showLoading();
        requestData();
    }

    @Override
    public void onSuccess(VisitBean data) {
        // Missing data on page 1 shows the empty view, and on later pages it ends paging. In both
        // cases page is not advanced.
        if (data == null || data.list == null) {
            if (page == 1) {
                layout.showEmpty();
            } else {
                loadMoreHelper.showNoMore();
            }
            return;
        }
        if (page == 1) {
            if (data.list.isEmpty()) {
                layout.showEmpty();
            } else {
                // For example, a first page of 6 rows sets pageSize to 10, so 6 < 10 marks no more
                // pages. A first page of 21 rows sets pageSize to 21 and keeps load-more open.
                pageSize = data.list.size();
                if (pageSize < 10) {
                    pageSize = 10;
                }
                layout.showContent();
            }
        }
        // A page is added only if it is no longer than pageSize. A page of exactly pageSize rows
        // keeps load-more open, and a shorter page ends paging. A longer page is not added and
        // leaves the helper's state as it was, although page still advances.
        if (data.list.size() <= pageSize) {
            adapter.addAll(data.list);
            if (data.list.size() >= pageSize) {
                loadMoreHelper.showHasMore();
            } else {
                loadMoreHelper.showNoMore();
            }
        }
        page++;
    }

    @Override
    public void onFailure(ApiError error) {
        if (page == 1) {
            // On the first page, code 400 shows the empty view rather than the error view.
            if (error.code != 400) {
                layout.showError();
            } else {
                layout.showEmpty();
            }
        } else {
            // On later pages code 400 ends paging and other codes report a failed load-more.
            // page is left unchanged, so a retry asks for the same page.
            if (error.code == 400) {
                loadMoreHelper.showNoMore();
            } else {
                loadMoreHelper.showError(null);
            }
        }
    }
}
