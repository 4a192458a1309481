/*
 * Stores and reads booleans through SharedPrefs; a key that was never set reads as true.
 */
package unnamed;

import android.content.Context;

public class BooleanPrefs {
    public static void setBoolean(Context context, String key, boolean value) {
        SharedPrefs.put(context, key, value);
    }

    public static Boolean getBoolean(Context context, String key) {
        return (Boolean) SharedPrefs.get(context, key, true);
    }

}
