/*
 * Shows two tab labels over a two-page ViewPager, each page holding a MineAudioListFragment.
 * Tapping a label moves the pager to its page. The pager's selection callback then marks the
 * matching label selected, and the selector colour state list restyles it. The back control calls
 * onBackPressed.
 */
package tv.v51.android.ui.mine;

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
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity;

import unnamed.MineAudioListFragment;
import unnamed.ViewFinder;

public class VisitedAudioListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView mediaTab;
    private TextView circleTab;
    private ViewPager viewPager;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, because Android needs it to
     * start an activity from outside an activity's task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VisitedAudioListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewFinder.findView(this, R.id.ll_mine_post_back).setOnClickListener(this);

        mediaTab = ViewFinder.findView(this, R.id.tv_mine_post_media);
        mediaTab.setText(R.string.mine_visited_audio);
        // The colour state list makes the label colour follow the selected state that
        // onPageSelected sets.
        mediaTab.setTextColor(ContextCompat.getColorStateList(this, R.color.text_label_selector));
        mediaTab.setOnClickListener(this);

        circleTab = ViewFinder.findView(this, R.id.tv_mine_post_circle);
        circleTab.setText(R.string.mine_collected_audio);
        circleTab.setTextColor(ContextCompat.getColorStateList(this, R.color.text_label_selector));
        circleTab.setOnClickListener(this);

        viewPager = ViewFinder.findView(this, R.id.viewpager_mine_post);
        viewPager.setAdapter(new PostPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // Called directly so the labels get their initial selected state even if the pager reports
        // no selection change when it is already on page 0.
        onPageSelected(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_post;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only position 0 selects the media label; the adapter's only other position, 1, selects
        // the circle label.
        if (position == 0) {
            mediaTab.setSelected(true);
            circleTab.setSelected(false);
        } else {
            mediaTab.setSelected(false);
            circleTab.setSelected(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Labels and the back control share this listener, so the view id decides the action.
        switch (v.getId()) {
            case R.id.tv_mine_post_media:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_mine_post_circle:
                viewPager.setCurrentItem(1);
                break;
            case R.id.ll_mine_post_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the pager so the pager keeps no reference to it after
        // destruction.
        viewPager.removeOnPageChangeListener(this);
    }

    private static class PostPagerAdapter extends FragmentPagerAdapter {

        public PostPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 builds the fragment with false and page 1 with true, which is the only thing
            // that tells the two pages apart.
            return MineAudioListFragment.newInstance(position==1);
        }

        @Override
        public int getCount() {
            // Must stay in step with the two labels and with onPageSelected, which treats every
            // non-zero position as the second tab.
            return 2;
        }
    }
}
