/*
 * Shows the user's orders in swipeable tabs; which tabs appear depends on whether the launching
 * UserBean marks the user as VIP. setupPager reads the user from the intent, picks the tab labels,
 * and builds a pager adapter. The adapter's page count comes from the tab view, and its VIP flag
 * selects the fragment for each position. The tab view is bound to the pager last so that both
 * stay in step.
 */
package tv.v51.android.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.eco.view.EcoerDetailTab;

import unnamed.OrderListFragment;
import unnamed.WholesaleOrderListFragment;
import unnamed.ShopPrivilegeOrderListFragment;
import unnamed.OrderListFragment2;
import unnamed.ViewFinder;

/**
 * 订单管理
 */

public class OrderManageActivity extends BaseActivity {

    private static final String TAG_USER_KEY = "user";

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private UserBean user;
    private TabPagerAdapter pagerAdapter;

    /**
     * The user extra is required, because setupPager reads ifvip from it without a null check.
     */
    public static void start(Context context, UserBean user) {
        Intent starter = new Intent(context, OrderManageActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.putExtra(TAG_USER_KEY, user);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.showBackTitleRes(R.string.mine_order_manager);
        setupPager();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_manage;
    }

    private void setupPager() {
        Intent intent = getIntent();
        user = intent.getParcelableExtra(TAG_USER_KEY);
        int[] resIds;
        // "1".equals keeps a null ifvip from throwing and treats it as non-VIP. VIP users get
        // three tabs, others two.
        if ("1".equals(user.ifvip)) {
            resIds = new int[] { R.string.mine_order_manage_user_order, R.string.mine_order_manage_my_order,
                    R.string.mine_order_manage_shop };
        } else {
            resIds = new int[] { R.string.mine_order_manage_my_order, R.string.mine_order_manage_shop };
        }

        EcoerDetailTab tab = ViewFinder.find(this, R.id.tab);
        tab.setHasDivider(false);
        tab.setItems(resIds);
        ViewPager mViewPager = ViewFinder.find(this, R.id.vp_order);
        // Keeping as many offscreen pages as there are tabs keeps every tab's fragment alive, so
        // its list is not rebuilt when swiping back.
        mViewPager.setOffscreenPageLimit(tab.getTabCount());
        // The page count comes from the tab view, not from resIds, so pages and labels match only
        // as long as setItems creates one tab per label.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tab.getTabCount(), "1".equals(user.ifvip));
        mViewPager.setAdapter(pagerAdapter);

        tab.setViewPager(mViewPager);
    }

    /**
     * Static, so it holds no reference to the activity. FragmentPagerAdapter calls getItem only
     * when no fragment exists yet for a position.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {

        private int tabCount;
        private boolean isVip;

        public TabPagerAdapter(FragmentManager fm, int tabCount, boolean isVip) {
            super(fm);
            this.tabCount = tabCount;
            this.isVip = isVip;
        }

        @Override
        public Fragment getItem(int position) {
            if (isVip) {
                if (position == 0) {
                    return OrderListFragment2.newInstance();
                } else if (position == 1) {
                    return OrderListFragment.newInstance();
                } else if (position == 2) {
                    return WholesaleOrderListFragment.newInstance();
                } else {
                    return ShopPrivilegeOrderListFragment.newInstance();
                }
            } else {
                if (position == 0) {
                    return OrderListFragment.newInstance();
                } else {
                    return ShopPrivilegeOrderListFragment.newInstance();
                }
            }
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }
}
