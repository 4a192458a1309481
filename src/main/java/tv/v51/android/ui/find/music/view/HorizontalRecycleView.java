/*
 * A RecyclerView that, at the start of each touch gesture, asks its nearest scrolling ancestor not
 * to intercept touches. The rest of the gesture then reaches this view instead of scrolling the
 * list or page around it.
 */
package tv.v51.android.ui.find.music.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.ScrollView;

public class HorizontalRecycleView extends RecyclerView {
    public HorizontalRecycleView(Context context) {
        super(context);
    }

    public HorizontalRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking drops the pointer-index bits so pointer variants compare as their base action.
        // Only ACTION_DOWN does any work here.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                ViewParent parent = getParent();
                while (parent != null) {
                    // Walks up the parents and stops at the first ListView, ScrollView or
                    // RecyclerView found. If there is none, nothing is requested.
                    if (parent instanceof ListView || parent instanceof ScrollView || parent instanceof RecyclerView) {
                        parent.requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    parent = parent.getParent();
                }
                break;
            }
            default:
                break;
        }
        // Every event still goes through normal RecyclerView dispatch. The framework clears the
        // disallow flag when the gesture ends.
        return super.dispatchTouchEvent(ev);
    }
}
