/*
 * Shows the posts of one ecosphere under a collapsing header with its name, notice, image, counts
 * and a follow button, and lets the ecosphere's creator delete posts or toggle their "ding" flag.
 * launch packs a PostBean into the intent, and onCreate reads it through loadIntentData. If
 * quanname is present, setupHeader runs at once; if it is empty, a "catelist" request runs first
 * and setupHeader is built from the first returned entry. setupHeader wires the RecyclerView, the
 * ListPresenter paging through "list", the API callbacks and the confirm dialog, so every later
 * list, follow or confirm action depends on it having run. The adapter's click listeners pass the
 * chosen item to onConfirm through the shared fields position, actionType and targetPostId, while
 * EventBus subscriptions keep the list in step with likes and newly published posts.
 */
package tv.v51.android.ui.ecosphere;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.ErrorToaster;
import tv.v51.android.api.QuanZiApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.model.NoticeBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.PostCountPresenter;
import tv.v51.android.presenter.SectionViewBinder;
import tv.v51.android.ui.post.PostDetailActivity;
import tv.v51.android.ui.post.create.CreatePostActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.ConfirmDialog;
import tv.v51.android.view.DividerDecoration;

import unnamed.ApiError;
import unnamed.IntUtils;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.PostContentEvent;
import unnamed.PostHideEvent;
import unnamed.PostHolder;
import unnamed.PostLikeEvent;
import unnamed.PostPublishEvent;
import unnamed.ShopFragment;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * Post list for specific ecosphere
 */
public class EcosphereContentListActivity extends BaseActivity implements View.OnClickListener,
        ConfirmDialog.ConfirmListener {

    /**
     * Intent key for the parcelable PostBean; launch writes it and loadIntentData reads it.
     */
    private static final String ECOSPHERE_KEY = "ecosphere";
    /**
     * Passed as the arc type to CreatePostActivity.startWithArcType when a user in follow state 3
     * taps the publish button.
     */
    private static final String CREATE_POST_TYPE = "2"; //Post created in this ecosphere.

    /**
     * Launch EcosphereContentListActivity.
     * @param context context
     * @param ecosphere ecosphere info object
     */
    public static void launch(Context context, PostBean ecosphere) {
        // Delegates with isCreate false, so onBackPressed will post no PostHolder event for this
        // launch.
        launch(context, ecosphere, false);
    }

    /**
     * Launch EcosphereContentListActivity
     * @param context context
     * @param ecosphere ecosphere info
     * @param isCreate whether launch by click create button
     */
    public static void launch(Context context, PostBean ecosphere, boolean isCreate) {
        Intent intent = new Intent(context, EcosphereContentListActivity.class);
        // CLEAR_TOP makes Android finish any activities stacked above an existing instance of this
        // screen, instead of adding another one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Android requires NEW_TASK when an activity is started from a context that is not itself
        // an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(ECOSPHERE_KEY, ecosphere);
        // Read only in onBackPressed, where it decides whether a PostHolder event is posted.
        intent.putExtra("is_create", isCreate);
        context.startActivity(intent);
    }

    //Post list adapter.
    private PostListAdapter adapter;
    //ListPresenter is used to manage most stuff of a RecyclerView.
    private ListPresenter<PostBean> listPresenter = new ListPresenter<PostBean>() {
        @Override
        public void onLoadMore() {
            // Each page request sends needcut, ifcommentnum and ding as "1", plus the session
            // token of the current user.
            QuanZiApi.EcoListParams params = new QuanZiApi.EcoListParams();
            params.page = String.valueOf(pageIndex);
            params.pagesize = String.valueOf(pageSize);
            params.themid = circleId;
            params.needcut = String.valueOf(1);
            params.ifcommentnum = String.valueOf(1);
            params.ding = String.valueOf(1);
            params.token = UserSession.getInstance().getToken(EcosphereContentListActivity.this);
            // The presenter passes itself as the callback, so results arrive in the onSuccess and
            // onFailure overrides below.
            QuanZiApi.request("list", this, params);
        }

        @Override
        public void onSuccess(List<PostBean> data) {
            // The page goes through ListPresenter's own handling first, and then the
            // pull-to-refresh spinner is stopped. refreshLayout is only assigned in setupHeader,
            // so no page may arrive before that method has run.
            super.onSuccess(data);
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(ApiError error) {
            // Failures also stop the spinner, so a failed refresh never leaves it spinning.
            super.onFailure(error);
            refreshLayout.setRefreshing(false);
        }
    };

    private CommonLayout commonLayout;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Compared with ownerId in the adapter, so that delete and ding controls appear only for the
     * ecosphere's creator.
     */
    private String currentUserId = "";//Current logged user id
    private PostBean ecosphere;//Ecosphere info
    /**
     * Stays "" until setupHeader copies creatid into it.
     */
    private String ownerId = "";//Owner user id
    /**
     * Keeps "" when the intent's PostBean has a null id.
     */
    private String circleId = ""; //Ecosphere id
    private TextView followButton; //Follow button
    private ImageView postButton;//Publish post
    /**
     * The current value is also sent with every "guanzhucate" request. Only state 3 lets onClick
     * open post creation.
     */
    private int followState = 1;//1: not loaded yet, 2: not followed, 3: followed or owner

    private ConfirmDialog confirmDialog;
    /**
     * position, actionType and targetPostId are set by a row's click listener just before
     * confirmDialog.show(), and read later in onConfirm and deleteCallback. Only one pending
     * action is kept, so the last tap wins.
     */
    private int position;//Adapter position of item
    private int actionType;//0: delete, 1: sticky, 2: cancel sticky
    private String targetPostId = "";
    private TextView titleView;
    /**
     * loadPosts reads this flag to choose the callback that also builds the header.
     */
    private boolean needsInfoLoad;//If ecosphere information not be defined yet.

    /**
     * All callbacks stay null until initCallbacks runs from setupHeader.
     */
    private ApiCallback<Void> deleteCallback;
    private ApiCallback<Void> stickyCallback;
    private ApiCallback<Void> cancelStickyCallback;
    private ApiCallback<NoticeBean> followCallback;
    /**
     * Replaced by a new instance on every loadPosts call.
     */
    private ApiCallback<List<PostBean>> listCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view setup and unregistered in onDestroy, so events only reach a
        // live activity.
        EventBus.getDefault().register(this);
        final Toolbar toolbar = ViewFinder.find(this, R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppBarLayout appBarLayout = ViewFinder.find(this, R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Collapse test, for example: totalScrollRange 500 and toolbar height 150 give a
                // threshold of 350. At |offset| 350 or more, the dark back icon and grey title are
                // used; below that, both stay white over the header image.
                if (Math.abs(verticalOffset) >= (appBarLayout.getTotalScrollRange() - toolbar.
                        getHeight())) {
                    toolbar.setNavigationIcon(R.drawable.ic_back);
                    // titleView is null until setupHeader runs, which can happen only after the
                    // first "catelist" response.
                    if (null != titleView) {
                        titleView.setTextColor(ContextCompat.getColor(getApplicationContext(),
                                R.color.black_646464));
                    }
                } else {
                    toolbar.setNavigationIcon(R.drawable.ic_back_white);
                    if (null != titleView) {
                        titleView.setTextColor(0xffffffff);
                    }
                }
            }
        });
        // Runs last, so the toolbar and its offset listener exist before setupHeader touches the
        // title.
        loadIntentData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecosphere_content_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the presenter's pending list load before unregistering from EventBus.
        listPresenter.cancelLoad();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(PostLikeEvent event) {
        // adapter is only created in setupHeader, so it is not yet set while the header is still
        // waiting for "catelist".
        PostLikeEvent.onLikeEvent(adapter, event);
    }

    //Refresh list under specific ecosphere when publish post success.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostPublish(PostPublishEvent unused) {
        // listPresenter is set when the field is declared, so this check always passes. loadPosts
        // refreshes the header counts, and resetState is the same call that pull-to-refresh and
        // the ding callbacks make on the list.
        if (null != listPresenter) {
            loadPosts();
            listPresenter.resetState();
        }
    }

    @Override
    public void onBackPressed() {
        // Only for launches with isCreate true: a PostHolder is posted with a copy of this
        // ecosphere's id, creatid, quanimg, quanname and the latest contentnum, which loadPosts
        // may have updated.
        if (getIntent().getBooleanExtra("is_create", false)) {
            //Post an event carrying this ecosphere's info.
            PostHolder holder = new PostHolder();
            PostBean beanTemp = new PostBean();
            beanTemp.id = ecosphere.id;
            beanTemp.creatid = ecosphere.creatid;
            beanTemp.quanimg = ecosphere.quanimg;
            beanTemp.quanname = ecosphere.quanname;
            beanTemp.contentnum = ecosphere.contentnum;
            // fansnum is always sent as "1" instead of being copied from the ecosphere.
            beanTemp.fansnum = "1";
            holder.post = beanTemp;
            EventBus.getDefault().post(holder);
        }
        super.onBackPressed();
    }

    //Get transfered parameters from intent.
    private void loadIntentData() {
        currentUserId = UserSession.getInstance().getUserId(this);
        ecosphere = getIntent().getParcelableExtra(ECOSPHERE_KEY);
        // A null id keeps circleId at its "" default instead of storing null.
        circleId = (ecosphere.id == null ? circleId : ecosphere.id);
        // An empty or null quanname means the passed bean lacks header data. The header is then
        // deferred until loadPosts gets the first "catelist" entry, and no header or list view is
        // set up before that.
        if (TextUtils.isEmpty(ecosphere.quanname)) {
            needsInfoLoad = true;
            loadPosts();
        } else {
            needsInfoLoad = false;
            setupHeader(ecosphere);
        }
    }

    //Define detail view and trigger resource loading.
    private void setupHeader(PostBean ecosphere) {
        // Found again as a local further below, and the same listener is registered on it a second
        // time.
        postButton = ViewFinder.find(this, R.id.iv_ecosphere_content_post);
        postButton.setOnClickListener(this);

        //Get detail ecosphere info.
        String ecosphereTitle = ecosphere.quanname == null ? "" : ecosphere.quanname;
        // Null text fields fall back to "", null counts to "0", and a null creatid to "". This
        // keeps every setText call and the ownerId comparison below free of nulls.
        String ecosphereContent = ecosphere.quannotice == null ? "" : ecosphere.quannotice;
        // A non-null quanimg is appended to a fixed host prefix, while a null one gives an empty
        // URL for the image loader.
        String ecosphereVerticalImageUrl = ecosphere.quanimg == null ? ""
                : "http://www.ecosphere.example" + ecosphere.quanimg;
        String attentions = ecosphere.fansnum == null ? "0" : ecosphere.fansnum;
        String clickNum = ecosphere.contentnum == null ? "0" : ecosphere.contentnum;
        // ownerId must be set here, before the follow-button branch and before any adapter bind,
        // because both compare it with the logged-in user.
        ownerId = ecosphere.creatid == null ? "" : ecosphere.creatid;

        //Title starts white over the header image.
        titleView = ViewFinder.find(this, R.id.tv_toolbar_title);
        // Starts white to match the expanded header; the offset listener in onCreate switches it
        // later.
        titleView.setTextColor(0xffffffff);
        titleView.setText(ecosphereTitle);

        TextView contentView = ViewFinder.find(this, R.id.tv_ecosphere_content_intro);
        TextView clickNumberView = ViewFinder.find(this, R.id.tv_ecosphere_content_click_num);
        TextView attentionNumberView = ViewFinder.find(this, R.id.tv_ecosphere_content_att_num);
        contentView.setText(ecosphereContent);
        clickNumberView.setText(clickNum);
        attentionNumberView.setText(attentions);
        ImageView headImagView = ViewFinder.find(this, R.id.iv_content_pic);
        ImageLoader.getInstance().loadImage(headImagView, ecosphereVerticalImageUrl);

        followButton = ViewFinder.find(this, R.id.tv_ecosphere_content_att);
        //Get current logged user id
        String userId = UserSession.getInstance().getUserId(this);
        //If current user is owner, show the button as followed
        if (ownerId.equals(userId)) {
            // For the creator, the button shows the followed state and gets no click listener.
            // State 3 enables publishing, and the "guanzhucate" lookup below is skipped.
            followButton.setText(getString(R.string.ecoer_detail_followed));
            followButton.setBackgroundResource(R.drawable.bg_ecosphere_search);
            followState = 3;
        } else {
            //Can follow this ecosphere.
            followButton.setOnClickListener(this);
        }

        ImageView postButton = ViewFinder.find(this, R.id.iv_ecosphere_content_post);
        postButton.setOnClickListener(this);

        commonLayout = ViewFinder.find(this, R.id.common_layout);
        RecyclerView recyclerView = ViewFinder.find(commonLayout, R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ShopFragment.setupAppBarScroll(this, recyclerView);

        refreshLayout = ViewFinder.find(commonLayout, R.id.common_content);
        // Pull-to-refresh only calls resetState on the list; the header counts are not reloaded
        // here.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listPresenter.resetState();
            }
        });

        adapter = new PostListAdapter(this);
        recyclerView.setAdapter(adapter);
        // Hands the layout, list and adapter to ListPresenter, whose onLoadMore above issues the
        // page requests.
        listPresenter.load(commonLayout, recyclerView, adapter);

        // Must run before the "guanzhucate" lookup below, which passes followCallback.
        initCallbacks();

        //Load ecosphere following relationship when the ecosphere is not owned by current user
        if (!ownerId.equals(userId)) {
            String token = UserSession.getInstance().getToken(this);
            // Sends followState, which is still 1 here for a non-owner. followCallback.onFailure
            // relies on state 1 to recognise that this first lookup has failed.
            QuanZiApi.request("guanzhucate", followCallback, token, circleId, followState);
        }
        // The row delete and ding listeners show this dialog, so it must exist before any row can
        // be tapped.
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setConfirmListener(this);
    }

    //Define different callback methods
    private void initCallbacks() {
        // On success, the row at the saved position is removed locally and the empty view is shown
        // when it was the last one. loadPosts then refreshes the header counts.
        deleteCallback = new ApiCallback<Void>() {

            @Override
            public void onSuccess(Void unused) {
                ToastUtils.show(EcosphereContentListActivity.this, getString(R.string
                        .ecosphere_content_del_successed));
                adapter.removeItem(position);
                if (adapter.getItemCount() == 0) {
                    commonLayout.showEmpty();
                }
                loadPosts();
            }

            @Override
            public void onFailure(ApiError error) {
                ToastUtils.showError(EcosphereContentListActivity.this, getString(R.string
                        .ecosphere_content_del_failed));
            }
        };

        stickyCallback = new ApiCallback<Void>() {

            @Override
            public void onSuccess(Void unused) {
                ToastUtils.show(EcosphereContentListActivity.this, getString(R.string
                        .ecosphere_content_sticky_successed));
                // Reloads the whole list through resetState instead of patching the row, so ding
                // flags and item order come from the server.
                listPresenter.resetState();
            }

            @Override
            public void onFailure(ApiError error) {
                ToastUtils.showError(EcosphereContentListActivity.this, getString(R.string
                        .ecosphere_content_sticky_failed));
            }
        };

        cancelStickyCallback = new ApiCallback<Void>() {

            @Override
            public void onSuccess(Void unused) {
                ToastUtils.show(EcosphereContentListActivity.this, getString(R.string
                        .ecosphere_content_cancel_sticky_successed));
                // Same handling as stickyCallback; only the toast text differs.
                listPresenter.resetState();
            }

            @Override
            public void onFailure(ApiError error) {
                ToastUtils.showError(EcosphereContentListActivity.this, getString(R.string
                        .ecosphere_content_cancel_sticky_failed));
            }
        };

        // Handles both the first lookup and user taps. A notice equal to the fixed string checked
        // below means followed (state 3); any other notice means not followed (state 2). Then
        // PostHideEvent broadcasts whether this circleId is followed, and loadPosts refreshes the
        // counts.
        followCallback = new ApiCallback<NoticeBean>() {

            @Override
            public void onSuccess(NoticeBean result) {
                //Update ui to reflect success following operation.
                if ("已经关注圈子".equals(result.notice)) {
                    followButton.setText(getString(R.string.ecoer_detail_followed));
                    followButton.setBackgroundResource(R.drawable.bg_ecosphere_search);
                    followState = 3;
                } else {
                    followButton.setText(getString(R.string.ecoer_detail_follow));
                    followButton.setBackgroundResource(R.drawable.bg_btn_red_selector);
                    followState = 2;
                }
                //Broadcast the follow state change of this ecosphere.
                PostHideEvent.postHide(circleId, followState == 3);
                loadPosts();
            }

            @Override
            public void onFailure(ApiError error) {
                //Update ui when follow not success.
                if (followState == 1) {
                    followButton.setText(getString(R.string.ecoer_detail_follow));
                    followButton.setBackgroundResource(R.drawable.bg_btn_red_selector);
                    followState = 2;
                } else {
                    ErrorToaster.showError(EcosphereContentListActivity.this, error);
                }
            }
        };
    }

    //Refresh posts under this ecosphere.
    private void loadPosts() {
        // When needsInfoLoad is true, a BaseApiCallback is built that also builds the header from
        // the first entry. Otherwise a plain ApiCallback only updates the two count views.
        if (needsInfoLoad) {
            //Header info not loaded yet: set it up from the first result.
            listCallback = new BaseApiCallback<List<PostBean>>(this, "") {

                @Override
                public void onSuccess(List<PostBean> data) {
                    super.onSuccess(data);
                    // The fansnum and contentnum of the first "catelist" entry are shown as the
                    // header counts. A null or empty result changes nothing.
                    if (null != data && !data.isEmpty()) {
                        PostBean firstEntry = data.get(0);
                        String attentionNum = firstEntry.fansnum == null ? "0" : firstEntry
                                .fansnum;
                        String contentNum = firstEntry.contentnum == null ? "0" : firstEntry
                                .contentnum;
                        if (null != ecosphere) {
                            // Storing the count on the ecosphere field keeps the PostHolder posted
                            // by onBackPressed current.
                            ecosphere.contentnum = contentNum;
                        }
                        TextView clickNumTextView = ViewFinder.find
                                (EcosphereContentListActivity.this, R.id
                                        .tv_ecosphere_content_click_num);
                        TextView attentionNumTextView = ViewFinder.find
                                (EcosphereContentListActivity.this, R.id
                                        .tv_ecosphere_content_att_num);
                        clickNumTextView.setText(contentNum);
                        attentionNumTextView.setText(attentionNum);
                        // Broadcasts the new content count for this circleId to other subscribers.
                        PostContentEvent.postContentNum(circleId, contentNum);
                        // Checked again at response time, so setupHeader runs at most once even if
                        // several requests were sent while the flag was still true.
                        if (needsInfoLoad) {
                            needsInfoLoad = false;
                            // The first entry stands in as the ecosphere info for the header,
                            // while the ecosphere field remains the bean from the intent.
                            setupHeader(firstEntry);
                        }
                    }
                }

                @Override
                public void onFailure(ApiError error) {
                    super.onFailure(error);
                    // Clearing the flag makes later loadPosts calls use the plain callback.
                    if (needsInfoLoad) {
                        needsInfoLoad = false;
                    }
                }
            };
        } else {
            listCallback = new ApiCallback<List<PostBean>>() {

                @Override
                public void onSuccess(List<PostBean> data) {
                    if (null != data && !data.isEmpty()) {
                        PostBean firstEntry = data.get(0);
                        String attentionNum = firstEntry.fansnum == null ? "0" : firstEntry
                                .fansnum;
                        String contentNum = firstEntry.contentnum == null ? "0" : firstEntry
                                .contentnum;
                        if (null != ecosphere) {
                            ecosphere.contentnum = contentNum;
                        }
                        TextView clickNumTextView = ViewFinder.find
                                (EcosphereContentListActivity.this, R.id
                                        .tv_ecosphere_content_click_num);
                        TextView attentionNumTextView = ViewFinder.find
                                (EcosphereContentListActivity.this, R.id
                                        .tv_ecosphere_content_att_num);
                        clickNumTextView.setText(contentNum);
                        attentionNumTextView.setText(attentionNum);
                        PostContentEvent.postContentNum(circleId, contentNum);
                    }
                }

                @Override
                public void onFailure(ApiError error) {
                    // Shows a toast only when the error has a non-empty message; otherwise it
                    // stays silent.
                    if (!TextUtils.isEmpty(error.message)) {
                        ToastUtils.show(getApplicationContext(), error.message);
                    }
                }
            };
        }
        QuanZiApi.EcoListParams params = new QuanZiApi.EcoListParams();
        // The "catelist" request sends only the ecosphere id and iffanpost "1", with no page or
        // token.
        params.id = circleId;
        params.iffanpost = String.valueOf(1);
        QuanZiApi.request("catelist", listCallback, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //Perform publish action, if this ecosphere is followed, otherwise should follow
            //first.
            case R.id.iv_ecosphere_content_post:
                // Only state 3 (followed or creator) may publish; states 1 and 2 get a toast
                // asking the user to follow first.
                if (followState == 3) {
                    CreatePostActivity.startWithArcType(this, circleId, CREATE_POST_TYPE);
                } else {
                    ToastUtils.showRes(this, R.string.ecosphere_content_follow_first);
                }
                break;
            //Follow or unfollow specific ecosphere.
            case R.id.tv_ecosphere_content_att:
                // Goes ahead only when requireLogin returns true. The current followState is sent,
                // and followCallback sets the new state from the response notice.
                if (UserSession.requireLogin(this)) {
                    String token = UserSession.getInstance().getToken(this);
                    QuanZiApi.request("guanzhucate", followCallback, token, circleId, followState);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfirm() {
        // The dialog is dismissed before the request. actionType 0 calls "delquan", 1 calls
        // "dingquan" with stickyCallback, and any other value calls "dingquan" with
        // cancelStickyCallback. The last two differ only in their toasts.
        confirmDialog.dismiss();
        String token = UserSession.getInstance().getToken(this);
        if (actionType == 0) {
            QuanZiApi.request("delquan", deleteCallback, targetPostId, token);
        } else if (actionType == 1) {
            QuanZiApi.request("dingquan", stickyCallback, targetPostId, token);
        } else {
            QuanZiApi.request("dingquan", cancelStickyCallback, targetPostId, token);
        }
    }

    @Override
    public void onCancel() {
        confirmDialog.dismiss();
    }

    //Adapter to display posts list.
    private class PostListAdapter extends BaseRecyclerAdapter<PostBean> {

        /**
         * One presenter is shared by all rows; it fills each like-count view and handles taps on
         * it.
         */
        private PostCountPresenter likePresenter;

        private Context context;

        public PostListAdapter(Activity context) {
            super(context, R.layout.item_activity_ecosphere_content_list);
            this.context = context;
            likePresenter = new PostCountPresenter(context);
        }

        @Override
        protected void bindItem(ViewHolder holder, final PostBean bean, int position) {
            //Item user info
            CircularImageView headImageView = holder.getView(R.id.civ_content_list_item_head);
            final TextView nameTextView = holder.getView(R.id.tv_content_list_item_name);
            ImageView authIcon = holder.getView(R.id.iv_media_popular_vip);
            final TextView goodNumTextView = holder.getView(R.id.tv_content_list_item_good_num);
            TextView userNameTextView = holder.getView(R.id.tv_content_list_item_title);
            TextView commentTextView = holder.getView(R.id.tv_content_list_item_comment_num);
            final LinearLayout contentLayout = holder.getView(R.id.ll_ecosphere_content_list_item);
            final TextView delTextView = holder.getView(R.id.tv_content_list_item_del);
            final TextView cancelStickyTextView = holder.getView(R.id.tv_content_list_item_cannel_sticky);
            TextView stickyTextView = holder.getView(R.id.tv_content_item_sticky);
            // Rows whose id is "-1" stay in the layout but are invisible, so they keep their
            // height.
            if ("-1".equals(bean.id)) {
                contentLayout.setVisibility(View.INVISIBLE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
            }
            // Writes the bound position back onto the bean.
            bean.mOldPos = position;
            String title = bean.title == null ? "" : bean.title;
            String commentNum = bean.pinglunnum == null ? "0" : bean.pinglunnum;
            String userName = bean.username == null ? "" : bean.username;
            String ding = bean.ding == null ? "0" : bean.ding;
            // Listeners are set again on every bind, so each row's closures hold that row's bean,
            // ding, id and position.
            bindActions(bean, position, contentLayout, delTextView,
                    cancelStickyTextView);
            //User avatar
            ImageLoader.getInstance().loadImage(headImageView, ImageUrlBuilder.buildUrl(bean.faceimg));
            userNameTextView.setText(userName);
            nameTextView.setText(title);
            commentTextView.setText(context.getString(R.string.ecosphere_content_common,
                    commentNum));
            likePresenter.updateCountView(goodNumTextView, bean);
            goodNumTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likePresenter.clickCount(goodNumTextView, bean);
                }

            });
            //Handle different identity here.
            int ifGuan = IntUtils.parseInt(bean.ifguan);
            String ifMaster = bean.ifmaster != null ? bean.ifmaster : "0";
            String ifZhuan = bean.ifzhuan != null ? bean.ifzhuan : "0";
            int ifVip = IntUtils.parseInt(bean.ifvip);
            if (ifGuan == 1) {
                authIcon.setVisibility(View.VISIBLE);
                authIcon.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else if ("1".equals(ifZhuan)) {
                authIcon.setVisibility(View.VISIBLE);
                authIcon.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(ifZhuan)) {
                authIcon.setVisibility(View.VISIBLE);
                authIcon.setImageResource(R.drawable.vip_zhuan_2);
            } else if ("0".equals(ifMaster)) {
                if (ifVip == 1) {
                    authIcon.setVisibility(View.VISIBLE);
                    authIcon.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                } else {
                    authIcon.setVisibility(View.GONE);
                }
            } else {
                authIcon.setVisibility(View.VISIBLE);
                authIcon.setImageResource(R.drawable.ic_ecoer_master_blue);
            }
            //Add image or video area.
            if (bean.content2 == null) {
                bean.content2 = bean.content1;
            }
            new SectionViewBinder(holder, bean.content2, bean.tupian);
            //Handle delete or sticky button on different identity here.
            if (ownerId.equals(currentUserId)) {
                delTextView.setVisibility(View.VISIBLE);
                if ("1".equals(ding)) {
                    cancelStickyTextView.setText(context.getString(R.string
                            .ecosphere_content_cancel_sticky));
                    stickyTextView.setVisibility(View.VISIBLE);
                } else {
                    cancelStickyTextView.setText(context.getString(R.string
                            .ecosphere_content_sticky));
                    stickyTextView.setVisibility(View.GONE);
                }
            } else {
                if ("1".equals(ding)) {
                    cancelStickyTextView.setVisibility(View.GONE);
                    stickyTextView.setVisibility(View.VISIBLE);
                    delTextView.setVisibility(View.GONE);
                } else {
                    cancelStickyTextView.setVisibility(View.GONE);
                    stickyTextView.setVisibility(View.GONE);
                    delTextView.setVisibility(View.GONE);
                }
            }
        }

        private void bindActions(final PostBean bean, final int position, LinearLayout
                contentLayout, final TextView delTextView, final TextView
                cancelStickyTextView) {
            // ding and id are captured at bind time with "0" and "" defaults; taps use these
            // captured values.
            final String ding = bean.ding != null ? bean.ding : "0";
            final String id = bean.id != null ? bean.id : "";
            contentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stores the tapped position on PostLikeEvent before opening the post detail
                    // screen.
                    PostLikeEvent.selectedPosition = position;
                    PostDetailActivity.startWithoutArcType(EcosphereContentListActivity.this, 0,
                            bean);
                }
            });
            delTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionType = 0;
                    EcosphereContentListActivity.this.position = position;
                    targetPostId = id;
                    // The dialog is shown before its message is set; the same order is used for
                    // the ding prompts below.
                    confirmDialog.show();
                    confirmDialog.setMessage(context.getString(R.string.ecosphere_content_del_post));
                }
            });
            cancelStickyTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EcosphereContentListActivity.this.position = position;
                    targetPostId = id;
                    // ding "0" asks to set it (action 1); any other value, "1" included, asks to
                    // cancel it (action 2).
                    if ("0".equals(ding)) {
                        actionType = 1;
                        confirmDialog.show();
                        confirmDialog.setMessage(context.getString(R.string.ecosphere_content_sticky_post));
                    } else {
                        actionType = 2;
                        confirmDialog.show();
                        confirmDialog.setMessage(context.getString(R.string
                                .ecosphere_content_cancel_sticky_post));
                    }
                }
            });
        }
    }
}
