// Stand-in for org.net.sunger.widget.MenuLayout (no registry serves it): the menu area of a DropDownLayout. It holds
// one fragment per menu and shows the one asked for.
package org.net.sunger.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MenuLayout extends FrameLayout {
    private FragmentManager fragmentManager;
    private List<Fragment> fragments = new ArrayList<>();
    private boolean fragmentsAdded;

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fragments are added into this view, which therefore needs an id.
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void bindFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        fragmentsAdded = false;
    }

    void showFragmentAt(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (!fragmentsAdded) {
                transaction.add(getId(), fragment);
            }
            if (i == index) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        fragmentsAdded = true;
        transaction.commit();
    }
}
