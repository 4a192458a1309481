// Stand-in for org.net.sunger.widget.DropDownLayout (no registry serves it): a layout holding the page and, somewhere
// inside it, a MenuLayout. The menu stays hidden until showMenuAt opens one of its menus; closeMenu, or a tap on the
// menu area outside the menu's own views, hides it again.
package org.net.sunger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DropDownLayout extends FrameLayout {
    private MenuLayout menuLayout;

    public DropDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuLayout = findMenuLayout(this);
        menuLayout.setVisibility(GONE);
        menuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
    }

    public void showMenuAt(int index) {
        menuLayout.showFragmentAt(index);
        menuLayout.setVisibility(VISIBLE);
    }

    public void closeMenu() {
        menuLayout.setVisibility(GONE);
    }

    private static MenuLayout findMenuLayout(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof MenuLayout) {
                return (MenuLayout) child;
            }
            if (child instanceof ViewGroup) {
                MenuLayout found = findMenuLayout((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
