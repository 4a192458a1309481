package tv.v51.android.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager for a list inside a scroll view: measured with wrap_content it
 * lays out every item, so the list takes its full height and the scroll view scrolls it.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
