/*
 * Shows a paged, searchable list of circles for one category, which arrives through the intent
 * together with the screen title. A ListPresenter subclass sends each page request with the
 * category, the current keyword and its own paging values, and stops the pull-to-refresh spinner
 * on both success and failure. A search from the keyboard or the search icon stores the trimmed
 * keyword and reloads. The toolbar's right button opens the create screen after a login check. Two
 * EventBus subscribers keep the rows in step with other screens: one applies content-count
 * changes, the other inserts the post from a PostHolder event at the top.
 */
package tv.v51.android.ui.ecosphere;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.QuanZiApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.PostBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.ApiError;
import unnamed.PostContentEvent;
import unnamed.PostHolder;
import unnamed.ImageLoader;
import unnamed.UserSession;
import unnamed.ImageUrlBuilder;
import unnamed.ViewFinder;

public class EcosphereListActivity extends BaseActivity {

    /**
     * Used by the presenter callbacks; it is assigned in initViews before loading starts.
     */
    private SwipeRefreshLayout refreshLayout;
    private EcosphereListAdapter adapter;
    private EditText searchInput;

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    /**
     * categoryId and keyword are declared further down, but onLoadMore reads them only when a page
     * is requested, so it always uses their current values.
     */
    private ListPresenter<PostBean> listPresenter = new ListPresenter<PostBean>() {
        @Override
        public void onLoadMore() {
            QuanZiApi.EcoListParams params = new QuanZiApi.EcoListParams();
            params.page = String.valueOf(pageIndex);
            params.pagesize = String.valueOf(pageSize);
            params.cate1 = categoryId;
            params.keyword = keyword;
            params.iffanpost = String.valueOf(1);
            // Passing the presenter as the callback sends each page result to onSuccess or
            // onFailure below.
            QuanZiApi.request("catelist", this, params);
        }

        @Override
        public void onSuccess(List<PostBean> list) {
            // The list goes to the presenter first; then the spinner stops, whether or not it was
            // showing.
            super.onSuccess(list);
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(ApiError apiError) {
            super.onFailure(apiError);
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * categoryId is replaced in initViews by the intent extra, which is null when the caller did
     * not set it.
     */
    private String categoryId = "";
    private String keyword = "";

    // Intent params
    private static final String EXTRA_CATE= "cate";
    private static final String EXTRA_TITLE= "title";

    public static void start(Context context, String cate, String title) {
        Intent intent = new Intent(context, EcosphereListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_CATE, cate);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        initViews();
    }

    private void initViews() {

        categoryId = getIntent().getStringExtra(EXTRA_CATE);

        CommonLayout commonLayout = ViewFinder.find(this, R.id.common_layout);
        RecyclerView recyclerView = ViewFinder.find(this, R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EcosphereListAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshLayout = ViewFinder.find(this, R.id.common_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull resets the presenter's paging; the spinner stops only in the success or
                // failure callback.
                listPresenter.resetState();
            }
        });

        searchInput = ViewFinder.find(this, R.id.et_ecosphere_list);
        searchInput.setHint(getString(R.string.ecosphere_search_hint));
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the search or send IME action, or a hardware Enter key-down; the event
                // is null for IME actions, hence the null check. Returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    keyword = searchInput.getText().toString().trim();
                    listPresenter.reload();
                    return true;
                }
                return false;
            }
        });
        ViewFinder.find(this, R.id.iv_ecosphere_list_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = searchInput.getText().toString().trim();
                // Same path as the keyboard search: store the trimmed keyword, then reload from
                // the first page with it.
                listPresenter.reload();
            }
        });

        titleBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        titleBar.setToolbarBackgroundColor(Color.WHITE);
        titleBar.setLeftIconRes(R.drawable.ic_back);
        titleBar.setRightIconRes(R.drawable.ic_circle_write_post);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create screen opens only when requireLogin returns true.
                if (UserSession.requireLogin(EcosphereListActivity.this)) {
                    EcosphereCreateActivity.start(EcosphereListActivity.this);
                }
            }
        });

        // Loading starts last, after the list, adapter, refresh and search views are all wired up.
        listPresenter.load(commonLayout, recyclerView, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecosphere_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter's loading before the screen goes away, so no page result arrives for
        // a destroyed screen.
        listPresenter.cancelLoad();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static, so it holds no hidden reference to the activity, only the context passed in.
     */
    private static class EcosphereListAdapter extends BaseRecyclerAdapter<PostBean> {

        Context context;

        public EcosphereListAdapter(Context context) {
            super(context, R.layout.item_activity_ecosphere_list);
            this.context = context;
        }

        @Override
        protected void bindItem(ViewHolder holder, final PostBean item, final int position) {
            CircularImageView headImage = holder.getView(R.id.civ_ecosphere_list_head);
            TextView title = holder.getView(R.id.tv_ecosphere_list_title);
            TextView num = holder.getView(R.id.tv_ecosphere_list_num);
            // A null image gives an empty URL; any other value goes through
            // ImageUrlBuilder.getFullUrl first.
            String imgUrl = item.quanimg == null ? "" : ImageUrlBuilder.getFullUrl(item.quanimg);
            // A null or empty count is shown as "0".
            String numValue = TextUtils.isEmpty(item.contentnum)? "0" : item.contentnum;
            title.setText(item.quanname == null ? "" : item.quanname);
            num.setText(numValue);
            ImageLoader.getInstance().loadImage(headImage, imgUrl);
            holder.getView(R.id.rl_Ecosphere_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped row's position in a static field of PostContentEvent
                    // before opening the circle.
                    PostContentEvent.selectedPosition = position;
                    EcosphereContentListActivity.launch(context, item);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpherePostNumChangeEventEVent(PostContentEvent event){
        // Passes the adapter and the event to PostContentEvent, which applies the count change to
        // the list.
        PostContentEvent.onContentNumEvent(adapter,event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSphereCreateEvent(PostHolder event) {
        // Events that arrive before initViews has created the adapter are ignored; otherwise the
        // post goes in at index 0 so it appears first.
        if(adapter != null){
            adapter.addItem(0, event.post);
        }
    }
}
