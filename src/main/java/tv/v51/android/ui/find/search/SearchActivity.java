/*
 * Search screen. It first shows a hot-search fragment, and on the first non-empty search replaces
 * it with a results pager that then stays for the life of the activity. A search can start from
 * the keyboard action, the search icon, or a SearchEvent posted on the EventBus, which also fills
 * the text box. Every search then posts a separate SearchPagerFragment.SearchEvent carrying the
 * keyword on the bus, instead of calling the fragment directly.
 */
package tv.v51.android.ui.find.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.base.BaseActivity;

import unnamed.SearchHotFragment;
import unnamed.SearchPagerFragment;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    public final static String KEY_ARGUMENT = "argument";
    private EditText searchEdit;
    /** 搜索结果页面 */
    private SearchPagerFragment resultFragment;
    /** 是否已经进行过搜索 */
    private boolean hasSearched = false;

    /**
     * 打开搜索界面
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        // The results fragment is created up front but added only at the first search, so a single
        // instance is kept.
        resultFragment = new SearchPagerFragment();
        SearchHotFragment hotFragment = new SearchHotFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_search, hotFragment)
                .commit();

        searchEdit = ViewFinder.find(this, R.id.et_search);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action, the send action and an Enter key all start a search. The
                // event is null for plain IME actions, hence the null check before reading its key
                // code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String keyword = searchEdit.getText().toString().trim();
                    search(keyword);
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });

        ViewFinder.find(this, R.id.iv_find_search).setOnClickListener(this);
        ViewFinder.find(this, R.id.tv_search_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 取消
            case R.id.tv_search_cancel:
                finish();
                break;
            // 点击搜索
            case R.id.iv_find_search:
                search(searchEdit.getText().toString().trim());
                break;
        }
    }

    /** 打开搜索 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchEvent(SearchEvent event) {
        // The box is filled so that it matches a keyword chosen elsewhere, and then the same
        // search path as typing runs.
        searchEdit.setText(event.keyword);
        search(event.keyword);
    }

    /** 搜索 */
    private void search(String keyword) {
        // Typed keywords are trimmed first, so input made only of spaces just shows a toast.
        // Keywords from events are used as given.
        if (keyword.length() == 0) {
            // 显示搜索关键字不为空
            ToastUtils.showToast(this, R.string.search_not_null);
        } else {
            // The results fragment gets its arguments only once, at the first search. Later
            // keywords travel only in the posted event, so the arguments keep the first keyword.
            if (!hasSearched) {
                hasSearched = true;
                Bundle bundle = new Bundle();
                bundle.putString(KEY_ARGUMENT, keyword);
                resultFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_search, resultFragment)
                        .commit();
            }
            SearchPagerFragment.SearchEvent event = new SearchPagerFragment.SearchEvent();
            event.keyword = keyword;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Posted from elsewhere to start a search on this screen. It is a different type from
     * SearchPagerFragment.SearchEvent, which this activity posts.
     */
    public static class SearchEvent {

        public String keyword;
    }
}
