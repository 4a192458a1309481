/*
 * Lets the user pick a post to attach to a comment and returns it to the caller as the activity
 * result. On open it loads a recommended list and shows how many posts it holds. The search icon
 * or the keyboard search action replaces that list with keyword results. Both loads put self-media
 * posts first and circle posts after, recording how many came first, so a tapped item can be
 * flagged as media or not before it is returned under EXTRA_POST_BEAN. Each request installs a new
 * callback in searchCallback, and callbacks that are no longer current drop their response, so
 * only the latest request changes the list.
 */
package tv.v51.android.ui.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.util.ArrayList;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.SearchApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.SearchPostBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.ApiError;
import unnamed.ImageLoader;
import unnamed.PopularMediaFragment;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class SelectPostActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read into postType in initViews.
     */
    public static final String EXTRA_TYPE = "type";
    /**
     * Key under which the chosen PostBean comes back in the result intent.
     */
    public static final String EXTRA_POST_BEAN = "postbean";
    @InjectView
    private ToolbarPage presenter = new ToolbarPage();
    private EditText searchEdit;
    private boolean firstLoad = true;
    private CommonLayout commonLayout;
    private RecyclerView postList;
    private PostAdapter adapter;
    /**
     * Always points at the callback of the latest request; older callbacks compare against it and
     * ignore their responses.
     */
    private ApiCallback<SearchPostBean> searchCallback;
    private String token;
    /**
     * Trimmed search text captured when a search is triggered; later edits do not change it until
     * the next search.
     */
    private String keyword = "";
    /**
     * Shows the number of recommended posts; it is hidden once a search runs and is not shown
     * again here.
     */
    private TextView attendCountView;
    private int postType = 0;
    // Number of leading adapter items that are self-media posts
    private int zimeitiCount;

    /**
     * The caller gets the picked post in onActivityResult under requestCode; CLEAR_TOP reuses an
     * instance already on the back stack.
     */
    public static void start(Activity activity, int requestCode, int type) {
        Intent intent = new Intent(activity, SelectPostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_people;
    }

    private void initViews() {
        Intent intent = getIntent();
        postType = intent.getIntExtra(EXTRA_TYPE, 0);

        commonLayout = ViewFinder.find(this, R.id.common_search);
        commonLayout.setVisibility(View.VISIBLE);
        // The loading view stays until the first response arrives or fails.
        commonLayout.showLoading();
        token = UserSession.getInstance().getToken(this);

        presenter.setTitleRes(R.string.comment_sel_post_add);
        presenter.setToolbarBackgroundColor(0xFFFFFFFF);
        presenter.setLeftTextRes(R.string.ecosphere_content_cancel);
        searchEdit = ViewFinder.find(this, R.id.et_sel_person_search);
        searchEdit.setHint(R.string.comment_sel_post_search);
        final ImageView clearButton = ViewFinder.find(this, R.id.iv_sel_people_clear_et);

        LinearLayout countLayout = ViewFinder.find(this, R.id.ll_sel_city_item);
        countLayout.setVisibility(View.VISIBLE);
        attendCountView = ViewFinder.find(this, R.id.tv_sel_city_item);
        // Shows 0 until the recommended list arrives.
        attendCountView.setText(getString(R.string.comment_sel_post_att, 0));

        postList = ViewFinder.find(commonLayout, R.id.common_content);
        postList.addItemDecoration(new DividerDecoration(this));
        LinearLayoutManager lm = new LinearLayoutManager(this);
        postList.setLayoutManager(lm);
        adapter = new PostAdapter(this);
        postList.setAdapter(adapter);

        loadRecommendPosts();

        View search = ViewFinder.find(this, R.id.iv_sel_person_search);
        search.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field holds non-blank text.
                if ("".equals(searchEdit.getText().toString().trim())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions may arrive with a null event, so Enter is checked only when an event
                // is present.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    keyword = searchEdit.getText().toString().trim();
                    attendCountView.setVisibility(View.GONE);
                    searchPosts();
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
    }

    /**
     * Loads the recommended posts with only the token; it runs once from initViews.
     */
    private void loadRecommendPosts() {
        searchCallback = new ApiCallback<SearchPostBean>() {

            @Override
            public void onSuccess(SearchPostBean data) {
                // A newer request has replaced this callback, so this response is stale.
                if (searchCallback != this) {
                    return;
                }
                if (data != null) {

                    // The list is rebuilt from empty so results never pile up across loads;
                    // zimeitiCount is reset with it so it matches the new order.
                    adapter.setData(new ArrayList<PostBean>());
                    zimeitiCount = 0;
                    if (null != data.zimeiti && !data.zimeiti.isEmpty()) {
                        adapter.addAll(data.zimeiti);
                        zimeitiCount = data.zimeiti.size();
                    }
                    if (null != data.quanzi && !data.quanzi.isEmpty()) {
                        // 圈子的居然不是在上面

                        adapter.addAll(data.quanzi);

                    }

                    // Counts both groups; for example 3 self-media and 2 circle posts show 5.
                    attendCountView.setText(getString(R.string.comment_sel_post_att, adapter.getItemCount()));

                    if (adapter.getItemCount() > 0) {
                        commonLayout.showContent();
                    } else {
                        commonLayout.showEmpty();
                    }
                } else {
                    // A null body is treated like an empty result, not an error.
                    commonLayout.showEmpty();
                }
            }

            @Override
            public void onFailure(ApiError ex) {
                if (searchCallback != this) {
                    return;
                }
                commonLayout.showError();
            }
        };
        SearchApi.request("shoutielist", searchCallback, token);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sel_person_search:
                keyword = searchEdit.getText().toString().trim();
                attendCountView.setVisibility(View.GONE);
                searchPosts();
                break;
            case R.id.iv_sel_people_clear_et:
                // Setting "" fires afterTextChanged, which hides the clear icon; the list itself
                // is left as it is.
                searchEdit.setText("");
                break;
        }
    }

    private void searchPosts() {
        // A blank keyword shows a toast and leaves the current list and the current callback
        // unchanged.
        if (TextUtils.isEmpty(keyword.trim())) {
            ToastUtils.showToast(this, R.string.common_please_input_keyword);
        } else {
            searchCallback = new ApiCallback<SearchPostBean>() {
                @Override
                public void onSuccess(SearchPostBean data) {
                    if (searchCallback != this) {
                        return;
                    }
                    if (data != null) {
                        adapter.setData(new ArrayList<PostBean>());
                        zimeitiCount = 0;
                        if (null != data.zimeiti && !data.zimeiti.isEmpty()) {
                            adapter.addAll(data.zimeiti);
                            zimeitiCount = data.zimeiti.size();
                        }
                        if (null != data.quanzi && !data.quanzi.isEmpty()) {
                            // 圈子的居然不是在上面
                            adapter.addAll(data.quanzi);
                        }
                        // Unlike the recommended load, this shows the content view even when both
                        // lists are empty, and it does not update the count.
                        commonLayout.showContent();
                    } else {
                        commonLayout.showEmpty();
                    }
                }

                @Override
                public void onFailure(ApiError ex) {
                    if (searchCallback != this) {
                        return;
                    }
                    commonLayout.showError();
                }
            };
            // The token is read again for each search instead of using the field.
            String token = UserSession.getInstance().getToken(this);
            SearchApi.request("tiesearch", searchCallback, token, keyword);
        }
    }

    private class PostAdapter extends BaseRecyclerAdapter<PostBean> {

        public PostAdapter(Context context) {
            super(context, R.layout.item_activity_select_post);
        }

        /**
         * Missing title, head image or user name are shown as "", so no view receives null text.
         */
        @Override
        protected void bindItem(ViewHolder helper, final PostBean bean, final int position) {
            ImageView postImg = helper.getView(R.id.iv_sel_post_head);
            TextView postTitle = helper.getView(R.id.tv_sel_post_name);
            CircularImageView postUserHead = helper.getView(R.id.civ_sel_post_user_head);
            TextView postUserName = helper.getView(R.id.tv_sel_post_user_name);

            String image = null;
            if (null != bean.tupian)
                image = bean.tupian;

            String title = bean.title == null ? "" : bean.title;
            String userHead = bean.faceimg == null ? "" : bean.faceimg;
            String userName = bean.username == null ? "" : bean.username;

            PopularMediaFragment.bindMediaPreview(bean, postImg, null);
            // The head URL is a fixed host followed by faceimg, which is treated as a relative
            // path.
            ImageLoader.getInstance().loadImage(postUserHead, "http://www.media-host.example" + userHead);
            postTitle.setText(title);
            postUserName.setText(userName);

            helper.getView(R.id.ll_item_sel_post).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions below zimeitiCount hold self-media posts; with 3 of them, taps on
                    // positions 0 to 2 set isMediaPost to 1 and taps on 3 and up set it to 0.
                    if (position < zimeitiCount)
                        bean.isMediaPost = 1;
                    else
                        bean.isMediaPost = 0;
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_POST_BEAN, bean);
                    // The tapped bean, with isMediaPost set, is returned to the caller and the
                    // picker closes.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
