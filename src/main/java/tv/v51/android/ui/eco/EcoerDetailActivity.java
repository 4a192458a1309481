/*
 * Loads one user's profile by id, then fills the header, a toolbar with a share action, and four
 * tabs of fragments. The first successful load also records a visit and builds the tabs. A
 * RefreshMineInfoEvent from EventBus starts another load, and the refreshing flag makes that load
 * update only the toolbar and header. The loaded username and ifzhuan are copied into static
 * fields so that the static TabPagerAdapter can choose the fourth tab's fragment. onActivityResult
 * passes results to the share dialog and, for REQUEST_CODE, to the fourth fragment.
 */
package tv.v51.android.ui.eco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torrorio.android.R;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.eco.view.EcoerDetailTab;
import tv.v51.android.ui.share.ShareDialog;
import tv.v51.android.view.CommonLayout;

import unnamed.ApiError;
import unnamed.UserSession;
import unnamed.ExpertDetailFragment;
import unnamed.ExpertCommentFragment;
import unnamed.EcoerSelfMediaFragment;
import unnamed.ShopInfoFragment;
import unnamed.SphereListFragment;
import unnamed.MineFragment;
import unnamed.ViewFinder;

public class EcoerDetailActivity extends BaseActivity {

    private static final String EXTRA_USER_ID = "user_id";
    /**
     * Results that come back with this request code are passed to the fragment at index 3 of the
     * fragment manager's list.
     */
    public static final int REQUEST_CODE = 15;

    @InjectView
    private ToolbarPage toolbarPresenter = new ToolbarPage();
    @InjectView
    private EcoerDetailFragment detailPresenter = new EcoerDetailFragment();

    private CommonLayout commonLayout;

    private String userId;

    private ApiCallback<UserBean> userCallback;

    public UserBean user;

    private ShareDialog shareHelper;

    private TabPagerAdapter tabAdapter;

    /**
     * These fields are static so the static TabPagerAdapter can read them. onSuccess writes them
     * before setupTabs, so tab 3 is built from the current user's values.
     */
    private static String lastUsername;
    private static String lastIfZhuan;

    /**
     * Set by the refresh event and cleared only when a load succeeds. While it is set, a success
     * skips recordVisit and setupTabs.
     */
    private boolean refreshing;

    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, EcoerDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Registered here and unregistered in onDestroy, so refresh events reach only a live
        // activity.
        EventBus.getDefault().register(this);

        userId = getIntent().getStringExtra(EXTRA_USER_ID);

        commonLayout = ViewFinder.find(this, R.id.common_layout);
        commonLayout.showLoading();

        loadUserInfo();
    }

    private void loadUserInfo() {
        userCallback = new ApiCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean data) {
                user = data;
                setupToolbar(data.username);
                lastUsername = data.username;
                lastIfZhuan = data.ifzhuan;

                // Only the first load records the visit and builds the tabs. A refresh reuses the
                // existing pager.
                if (!refreshing) {
                    recordVisit();
                    setupTabs();
                }

                detailPresenter.bindUser(data);
                commonLayout.showContent();
                refreshing = false;
            }

            @Override
            public void onFailure(ApiError error) {
                commonLayout.showError();
            }
        };
        String myUserId = UserSession.getInstance().getUserId(this);
        // The viewer's own id and the profile's id are both sent with the request.
        CommonApi.request("getinfobyid", userCallback, myUserId, userId, "1");
    }

    private void recordVisit() {
        String loginUserId = UserSession.getInstance().getUserId(this);
        // Viewing your own profile records no visit. The visit request passes a null callback, so
        // its result is ignored.
        if (!userId.equals(loginUserId)) {
            UserApi.request("addVisit", null, UserSession.getInstance().getUserId(this), userId);
        }
    }

    private void setupToolbar(String name) {
        toolbarPresenter.setTitleColor(Color.WHITE);
        toolbarPresenter.setLeftIconRes(R.drawable.ic_back_white);
        toolbarPresenter.setRightIconRes(R.drawable.ic_share);
        toolbarPresenter.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created on the first tap and reused afterwards. The title, text
                // and image are copied from the current user on every tap, so refreshed data is
                // shared.
                if (shareHelper == null) {
                    shareHelper = new ShareDialog(
                            "sheng",
                            userId, false, false,
                            false, true);
                }
                if (user != null) {
                    shareHelper.setShareTitle(user.Title);
                    shareHelper.setShareText(user.Text);
                    shareHelper.setShareImageUrl(user.ImgUrl);
                }
                shareHelper.setShareUrl(String.format(Locale.ENGLISH,
                        "http://www.app.example/Weishang/weishangshow/id/%s.html", userId));
                shareHelper.show(EcoerDetailActivity.this);
            }
        });
    }

    private void setupTabs() {
        EcoerDetailTab tab = ViewFinder.find(this, R.id.tab);
        // Old tab views are removed first, so calling this again does not append a second set of
        // tabs.
        tab.removeAllViews();
        tab.setItems(new int[]{R.string.ecoer_detail_self_media, R.string.ecoer_detail_timeline,
                R.string.ecoer_detail_shop, R.string.ecoer_detail_wenda});
        ViewPager pager = ViewFinder.find(this, R.id.vp_ecoer_detail);
        // All tab pages are kept alive, so switching tabs does not recreate their fragments.
        pager.setOffscreenPageLimit(tab.getTabCount());
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), tab.getTabCount(), userId);
        pager.setAdapter(tabAdapter);
        tab.setViewPager(pager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecoer_detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (shareHelper != null) {
            shareHelper.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMyInfo(MineFragment.RefreshMineInfoEvent event) {
        // Events that arrive before the first load succeeds are ignored, so the first load still
        // builds the tabs and records the visit.
        if (user != null) {
            refreshing = true;
            loadUserInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE) {
            // The result goes to the fourth entry of the fragment manager's list, with the request
            // code unchanged.
            getSupportFragmentManager().getFragments().get(3).onActivityResult(requestCode, resultCode, data);
        }
    }

    private static class TabPagerAdapter extends FragmentPagerAdapter {

        private int tabCount;
        private String userId;

        public TabPagerAdapter(FragmentManager fm, int tabCount, String userId) {
            super(fm);
            this.tabCount = tabCount;
            this.userId = userId;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = EcoerSelfMediaFragment.newInstance(userId);
                    break;
                case 1:
                    fragment = SphereListFragment.newInstance(userId);
                    break;
                case 2:
                    fragment = ShopInfoFragment.newInstance(userId);
                    break;
                case 3:
                    // An ifzhuan of "1" or "2" selects ExpertDetailFragment. Any other value,
                    // including null, selects ExpertCommentFragment.
                    if ("1".equals(lastIfZhuan) || "2".equals(lastIfZhuan)) {
                        fragment = ExpertDetailFragment.newInstance(userId, lastUsername, lastIfZhuan);
                    } else {
                        fragment = ExpertCommentFragment.newInstance(userId);
                    }
                    break;
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // always rebuild pages on notifyDataSetChanged()
            return POSITION_NONE;
        }

    }

}
