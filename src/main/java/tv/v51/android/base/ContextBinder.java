/*
 * Captures a view's Context on bindView, for subclasses to use afterwards.
 */
package tv.v51.android.base;

import android.content.Context;
import android.view.View;

public abstract class ContextBinder {
    /**
     * This is null until bindView runs.
     */
    protected Context context;

    public void bindView(View view) {
        context = view.getContext();
    }
}
