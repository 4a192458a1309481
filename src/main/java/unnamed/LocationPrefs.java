/*
 * Persists the last known city and coordinates in a private SharedPreferences file and reads them
 * back; the presence of the city key decides whether a saved location exists.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class LocationPrefs {

    private static final String PREFS_NAME = "location_pres";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_CITY = "city";

    @SuppressLint("CommitPrefEdits")
    public static void saveLocation(Context context, LocationInfo location) {
        final SharedPreferences pres = context.getSharedPreferences(PREFS_NAME, 0);
        final SharedPreferences.Editor editor = pres.edit();

        // Coordinates are narrowed from double to float, so a reload returns values with float
        // precision, not the original doubles.
        editor.putFloat(KEY_LATITUDE, (float) location.latitude);
        editor.putFloat(KEY_LONGITUDE, (float) location.longitude);
        editor.putString(KEY_CITY, location.city);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    public static LocationInfo loadLocation(Context context) {
        final SharedPreferences pres = context.getSharedPreferences(PREFS_NAME, 0);
        LocationInfo location = null;
        // Returns null when no city was saved. Saving a null city removes the key, so that
        // location also reads back as null even though its coordinates were written.
        if (pres.contains(KEY_CITY)) {
            location = new LocationInfo();
            location.latitude = pres.getFloat(KEY_LATITUDE, 0);
            location.longitude = pres.getFloat(KEY_LONGITUDE, 0);
            location.city = pres.getString(KEY_CITY, "");
        }

        return location;
    }

}
