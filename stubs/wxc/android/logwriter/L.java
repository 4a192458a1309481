// Stand-in for wxc.android.logwriter.L (no registry serves it): the app's log calls, handed on to android.util.Log.
package wxc.android.logwriter;

import android.util.Log;

public class L {
    private static final String TAG = "L";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
