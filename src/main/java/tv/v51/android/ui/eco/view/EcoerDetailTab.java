/*
 * Builds a row of equal-width text tabs and keeps their highlight in step with a ViewPager.
 * setItems inflates one tab per string resource, with optional thin dividers between them.
 * Clicking a tab moves the pager, and the pager's page-selected callback moves the selected flag,
 * so the highlight follows both taps and swipes. setHasDivider takes effect only if called before
 * setItems, and setItems must run before the pager reports a page change.
 */
package tv.v51.android.ui.eco.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import unnamed.IntUtils;

public class EcoerDetailTab extends LinearLayout implements View.OnClickListener{

    private TextView[] tabViews;
    private int[] items;
    private boolean showDivider = true;
    private int selectedPosition=0;
    private ViewPager viewPager;

    public EcoerDetailTab(Context context) {
        super(context);
    }

    public EcoerDetailTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EcoerDetailTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EcoerDetailTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each entry of items is a string resource id passed to setText; tab i is tagged with i so
     * onClick can recover its index.
     */
    public void setItems(int[] items){
        this.items = items;

        tabViews = new TextView[items.length];
        int lineWidth = IntUtils.toPx(getContext(),1);
        int lineHeight = IntUtils.toPx(getContext(),17);
        Context context = getContext();
        for (int i=0; i<items.length; i++){
            tabViews[i] = (TextView) LayoutInflater.from(context).inflate(R.layout.item_main_tab, this, false);
            tabViews[i].setTag(i);
            tabViews[i].setText(items[i]);
            tabViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tabViews[i].setBackgroundResource(R.drawable.bg_common);
            tabViews[i].setOnClickListener(this);
            // Width 0 with weight 1 splits the row evenly among the tabs, while dividers have a
            // fixed size and take no share of the spare width.
            addView(tabViews[i], new LayoutParams(0, LayoutParams.MATCH_PARENT,1f));
            // A divider follows every tab but the last, so three items give five children: tab,
            // line, tab, line, tab.
            if (showDivider && i!=items.length-1){
                addView(LayoutInflater.from(context).inflate(R.layout.line_grey_d9d9d9, this, false), new LayoutParams(lineWidth, lineHeight));
            }
        }
        // Only the tab at selectedPosition starts highlighted, which is 0 unless the pager already
        // selected another page.
        tabViews[selectedPosition].setSelected(true);
    }

    @Override
    public void onClick(View v) {
        if (viewPager != null){
            // The click leaves the selected flags alone; the onPageSelected callback registered in
            // setViewPager updates them once the pager changes page.
            int position = (Integer)v.getTag();
            viewPager.setCurrentItem(position);
        }
    }

    public int getTabCount(){
        return items==null? 0 : items.length;
    }

    public void setHasDivider(boolean showDivider){
        this.showDivider = showDivider;
    }

    public void setViewPager(ViewPager pager){
        this.viewPager = pager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int orgPosition = selectedPosition;
                selectedPosition = position;
                tabViews[orgPosition].setSelected(false);
                tabViews[selectedPosition].setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
