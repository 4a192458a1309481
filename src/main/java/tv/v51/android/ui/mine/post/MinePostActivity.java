/*
 * Shows a two-page swipeable screen of the user's own posts. Page 0 is a media list and page 1 is
 * a post list, and both receive the same integer "type" taken from the launching intent. initViews
 * wires the two tab labels and the back button to onClick, which moves the ViewPager.
 * onPageSelected recolours the tabs, so both taps and swipes end in the pager's page-change
 * callback. The fragments list is filled once and read by the inner adapter by index, so its order
 * decides which tab maps to which page.
 */
package tv.v51.android.ui.mine.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.BaseFragment;

import unnamed.MediaListFragment2;
import unnamed.PostListFragment2;
import unnamed.ViewFinder;

public class MinePostActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {


    private static final String EXTRA_TYPE = "type";
    private TextView mediaTab;
    private TextView circleTab;
    private LinearLayout backLayout;
    private ViewPager viewPager;

    private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private int type;

    /**
     * Launches this screen with type as an extra. FLAG_ACTIVITY_NEW_TASK is added only when the
     * context is not an Activity, because Android requires a new task when an activity is started
     * from a non-Activity context.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, MinePostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_post;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener that initViews added; the null check covers the case where
        // viewPager was never assigned.
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
    }


    private void initViews() {
        // A missing extra falls back to 0, and the value is passed unchanged to both fragments
        // under the key "type".
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        mediaTab = ViewFinder.findView(this, R.id.tv_mine_post_media);
        circleTab = ViewFinder.findView(this, R.id.tv_mine_post_circle);
        backLayout = ViewFinder.findView(this, R.id.ll_mine_post_back);
        viewPager = ViewFinder.findView(this, R.id.viewpager_mine_post);
        mediaTab.setOnClickListener(this);
        circleTab.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        // One Bundle instance is set as the arguments of both fragments.
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);

        PostListFragment2 postListFragment = new PostListFragment2();
        MediaListFragment2 mediaListFragment = new MediaListFragment2();

        postListFragment.setArguments(arguments);
        mediaListFragment.setArguments(arguments);
        // The add order matters: index 0 is the media list and index 1 is the post list, matching
        // setCurrentItem(0) and setCurrentItem(1) in onClick and the two colour branches in
        // onPageSelected.
        fragments.add(mediaListFragment);
        fragments.add(postListFragment);

        viewPager.setAdapter(new PostPagerAdapter(getSupportFragmentManager()));
    }

    public class PostPagerAdapter extends FragmentPagerAdapter {
        public PostPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Narrows the stored BaseFragment to the support Fragment the adapter needs; position
            // stays within 0 to getCount()-1, which here is 0 or 1.
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mine_post_media:
                // Moving the pager to a different page fires onPageSelected, which is what
                // recolours the tabs.
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_mine_post_circle:
                viewPager.setCurrentItem(1);
                break;
            case R.id.ll_mine_post_back:
                finish();
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is treated as the post tab; with exactly two pages that means
        // position 1.
        if (position == 0) {
            mediaTab.setTextColor(ContextCompat.getColor(this, R.color.red_e84064));
            circleTab.setTextColor(ContextCompat.getColor(this, R.color.black_646464));
        } else {
            mediaTab.setTextColor(ContextCompat.getColor(this, R.color.black_646464));
            circleTab.setTextColor(ContextCompat.getColor(this, R.color.red_e84064));
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

}
