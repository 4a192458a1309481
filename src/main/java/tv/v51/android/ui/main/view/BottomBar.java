/*
 * A TabLayout used as a bottom navigation bar. Every constructor hides the selected-tab underline,
 * and each added item becomes a tab whose custom view shows an icon above its label.
 */
package tv.v51.android.ui.main.view;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torrorio.android.R;

import unnamed.ViewFinder;

public class BottomBar extends TabLayout {
    public BottomBar(Context context) {
        super(context);
        hideIndicator();
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideIndicator();
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hideIndicator();
    }

    // 隐藏选中指示器
    private void hideIndicator() {
        setSelectedTabIndicatorColor(Color.TRANSPARENT);
        setSelectedTabIndicatorHeight(0);
    }

    public void addBarItem(int resId, int strId) {
        Tab tab = newTab();
        // The label is set on the Tab as well as on the custom view, so Tab.getText also returns
        // it.
        tab.setText(strId);
        // The bar is given as parent only for layout parameters; attachToRoot is false because
        // setCustomView places the view inside the tab.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_main_tab, this, false);
        TextView tvTab = ViewFinder.findView(view, R.id.tv_tab);
        // Only the top drawable slot is filled, which puts the icon above the text.
        tvTab.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        tvTab.setText(strId);
        tab.setCustomView(view);
        addTab(tab);
    }
}
