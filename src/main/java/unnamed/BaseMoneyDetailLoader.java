/*
 * Loads money-detail records page by page into a RecyclerView and switches a CommonLayout between
 * its loading, content, empty and error states. attach sets up a load-more helper whose listener
 * calls the subclass's requestPage, then calls reload, which clears the list, resets page to 1 and
 * requests it. Responses come back through onSuccess or onFailure, which pick the state by whether
 * page is still 1 and advance page only on success. attach must run before reload or either
 * callback, since they use the layout, adapter and helper it stores.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.model.MoneyDetailBean;
import tv.v51.android.model.MoneyDetailBean.DetailBean;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

public abstract class BaseMoneyDetailLoader implements ApiCallback<MoneyDetailBean> {

    private BaseRecyclerAdapter<DetailBean> adapter;

    private BaseRecyclerAdapter.LoadMoreHelper<DetailBean> loadMoreWrapper;

    private CommonLayout layout;
    /**
     * Holds the 1-based number of the next page to ask for; only a successful response increments
     * it, so after a failure the same page number is requested again.
     */
    protected int page = 1;
    /**
     * A response with exactly pageSize items keeps load-more open, and a shorter one closes it.
     */
    protected int pageSize = 21;

    public BaseMoneyDetailLoader() {

    }

    public BaseMoneyDetailLoader(int pageSize) {
        this.pageSize = pageSize;
    }

    public void attach(CommonLayout layout, RecyclerView recyclerView, BaseRecyclerAdapter<DetailBean> adapter) {
        this.layout = layout;
        this.adapter = adapter;

        loadMoreWrapper = new BaseRecyclerAdapter.LoadMoreHelper<DetailBean>();
        loadMoreWrapper.attach(recyclerView, this.adapter);
        loadMoreWrapper.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestPage();
            }
        });

        this.layout.setContentView(recyclerView);

        // first time
        reload();
    }

    /**
     * Safe to call before attach; the helper is only created there, hence the null check.
     */
    public void release() {
        if (loadMoreWrapper != null) {
            loadMoreWrapper.release();
        }
    }

    public void reload() {
        // Cleared before the request so rows from an earlier pass don't stay beside the new page
        // 1.
        adapter.setData(new ArrayList<DetailBean>());
        page = 1;
        layout.showLoading();
        requestPage();
    }

    @Override
    public void onSuccess(MoneyDetailBean bean) {
        if (bean != null && bean.list != null) {
            // show content layout if the first page has at least one item
            if (page == 1) {
                if (!bean.list.isEmpty()) {
                    layout.showContent();
                } else {
                    layout.showEmpty();
                }
            }
            // Example with pageSize 21: 21 items are added and the footer shows more, while 20
            // items are added and the footer shows no more.
            if (bean.list.size() <= pageSize) {
                adapter.addAll(bean.list);
                if (bean.list.size() >= pageSize) {
                    loadMoreWrapper.showHasMore();
                } else {
                    loadMoreWrapper.showNoMore();
                }
            }
            page++;
        } else {
            // A null bean or list counts as no data: the empty state on the first page, the end of
            // load-more after that.
            if (page == 1) {
                layout.showEmpty();
            } else {
                loadMoreWrapper.showNoMore();
            }
        }
    }

    @Override
    public void onFailure(ApiError error) {
        // show error layout if failed to load first page
        if (page == 1) {
            // Code 400 is treated as no data, not as a failure. On page 1 it shows the empty
            // state. On later pages it stops load-more, while every other error makes the
            // wrapper show its error footer.
            if (error.code != 400) {
                layout.showError();
            } else {
                layout.showEmpty();
            }
        } else {
            if (error.code == 400) {
                loadMoreWrapper.showNoMore();
            } else {
                loadMoreWrapper.showError(null);
            }
        }
    }

    /**
     * Called by reload and by the load-more listener; results reach this class only if the
     * subclass passes this loader as the ApiCallback.
     */
    public abstract void requestPage();
}
