/*
 * A HorizontalScrollView that tells an optional listener when a touch gesture starts and ends. It
 * then passes each event on so scrolling behaves as usual. setOnScrollStateListener replaces the
 * listener, and null clears it.
 */
package tv.v51.android.ui.main.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    private OnScrollStateListener scrollStateListener;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is compared without masking, so secondary-pointer actions match no case and
        // produce no callback.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollStateListener != null)
                    scrollStateListener.onScrollStart();
                break;
            case MotionEvent.ACTION_UP:
            // A cancel also counts as an end, so onScrollEnd still follows onScrollStart when a
            // parent takes over the gesture. It fires when the finger lifts, even if a fling keeps
            // the content moving.
            case MotionEvent.ACTION_CANCEL:
                if (scrollStateListener != null)
                    scrollStateListener.onScrollEnd();
                break;
        }

        // The superclass always gets the event, so scrolling is unchanged by the callbacks.
        return super.dispatchTouchEvent(ev);
    }

    public interface OnScrollStateListener {
        void onScrollStart();
        void onScrollEnd();
    }

    public void setOnScrollStateListener(OnScrollStateListener l) {
        this.scrollStateListener = l;
    }
}
