package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private preferences file for the app's small values (the login session, flags). A value is
 * stored and read by the type of the value or of the default: Boolean, otherwise String.
 */
public class SharedPrefs {

    private static final String PREFS_NAME = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return prefs(context).getBoolean(key, (Boolean) defaultValue);
        }
        return prefs(context).getString(key, (String) defaultValue);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
