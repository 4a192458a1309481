package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * findViewById with the result cast to the type the caller assigns it to. A wrong type fails with
 * a ClassCastException at the caller.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }

    public static <T extends View> T findView(Activity activity, int id) {
        return find(activity, id);
    }

    public static <T extends View> T findView(View view, int id) {
        return find(view, id);
    }

    public static <T extends View> T findIn(View view, int id) {
        return find(view, id);
    }

    public static <T extends View> T findInView(View view, int id) {
        return find(view, id);
    }

    public static <T extends View> T findInActivity(Activity activity, int id) {
        return find(activity, id);
    }
}
