/*
 * A search screen that is opened for a result while composing a post. It first shows
 * HotSearchFragment. On the first non-empty keyword it swaps in SearchFragment with the keyword as
 * its argument, and every search also posts a SearchFragment.SearchEvent. This class's own
 * SearchEvent fills the input and runs a search. A SearchResult from the bus is copied into the
 * result intent under PostInputTextActivity's extra keys, and the screen finishes with RESULT_OK.
 */
package tv.v51.android.ui.post.create;

import android.app.Activity;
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
import tv.v51.android.model.PostBean;
import tv.v51.android.model.ProductBean;

import unnamed.HotSearchFragment;
import unnamed.SearchFragment;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

/**
 * 发表中的热门搜索
 * 显示热门搜索
 */
public class CreatePostSearchActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_ARGUMENT = "argument";
    public static final String SEARCH_TYPE_1 = "1";
    public static final String SEARCH_TYPE_2 = "2";
    public static final String SEARCH_TYPE_3 = "3";

    /**
     * startActivityForResult sends the chosen item back to the caller's onActivityResult under
     * requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CreatePostSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private EditText searchInput;
    private SearchFragment searchFragment;
    /**
     * Makes sure SearchFragment is put into the container only on the first search.
     */
    private boolean fragmentShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_post_search;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        // The search fragment is created up front but stays unattached until the first search.
        searchFragment = new SearchFragment();
        HotSearchFragment hotSearchFragment = new HotSearchFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_search, hotSearchFragment)
                .commit();

        searchInput = ViewFinder.find(this, R.id.et_search);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search runs on the IME search or send action, or on an Enter key event.
                // Returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String keyword = searchInput.getText().toString().trim();
                    search(keyword);
                }
                return false;
            }
        });
        ViewFinder.find(this, R.id.iv_find_search).setOnClickListener(this);
        ViewFinder.find(this, R.id.tv_search_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_cancel:
                finish();
                break;
            case R.id.iv_find_search:
                search(searchInput.getText().toString().trim());
                break;
        }
    }

    private void search(String keyword) {
        // The keyword arrives trimmed, so input such as "   " becomes empty. It shows a toast and
        // posts nothing.
        if (keyword.length() == 0) {
            ToastUtils.showMessage(this, R.string.search_not_null);
        } else {
            // setArguments runs before the replace is committed. Later searches skip this block
            // and reach the fragment only through the bus event.
            if (!fragmentShown) {
                fragmentShown = true;
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_ARGUMENT, keyword);
                searchFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_search,
                        searchFragment).commit();
            }
            // The event is posted on the first search too, in addition to the bundled argument.
            SearchFragment.SearchEvent searchEvent = new SearchFragment.SearchEvent();
            searchEvent.keyword = keyword;
            EventBus.getDefault().post(searchEvent);
        }
    }

    /**
     * This handler listens for this class's SearchEvent, not the SearchFragment.SearchEvent that
     * search() posts, so calling search() here does not trigger it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchEvent(SearchEvent searchEvent) {
        searchInput.setText(searchEvent.keyword);
        search(searchEvent.keyword);
    }

    public static class SearchEvent {
        public String keyword;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchBackEvent(SearchResult searchResult) {
        // The launch intent is reused as the result data and gets the text, post, product and type
        // extras.
        Intent intent = getIntent();
        intent.putExtra(PostInputTextActivity.EXTRA_TEXT, searchResult.text);
        intent.putExtra(PostInputTextActivity.EXTRA_POST, searchResult.post);
        intent.putExtra(PostInputTextActivity.EXTRA_PRODUCT, searchResult.product);
        intent.putExtra(PostInputTextActivity.EXTRA_TYPE, searchResult.type);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public static class SearchResult {
        public String text;
        public String type;
        public PostBean post;
        public ProductBean product;
    }
}
