/*
 * A ViewFlipper that takes every touch for itself. On each first press it asks every ancestor of
 * the listed scrolling types not to intercept. It then feeds each event to an optional
 * GestureDetector and reports the event as consumed. dispatchTouchEvent does not call the
 * superclass, so child views receive no touches through it, and swipes only have an effect through
 * the detector given to setDetector.
 */
package tv.v51.android.ui.main.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import wxc.android.logwriter.L;

public class BannerFlipper extends ViewFlipper {

    private GestureDetector gestureDetector;

    public BannerFlipper(Context context) {
        super(context);
    }

    public BannerFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        L.e(">>> " + ev.getAction());
        // The mask strips the pointer index bits, so only the primary ACTION_DOWN reaches the
        // ancestor walk.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // 防止父控件截断事件，__以及父控件的父控件以及更多__
                ViewParent parent = getParent();
                // Only the listed container types are told not to intercept; other ancestors are
                // passed over, and the walk still continues up to the root.
                while (parent != null) {
                    if (parent instanceof ListView || parent instanceof ScrollView
                            || parent instanceof RecyclerView || parent instanceof ViewPager
                            || parent instanceof SwipeRefreshLayout) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    parent = parent.getParent();
                }
                break;
            default:
                break;
        }

        // 将事件交给手势检测器处理
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setDetector(GestureDetector detector) {
        // A null argument is ignored, so once a detector is set it stays in place.
        if (detector != null) {
            this.gestureDetector = detector;
        }
    }
}
