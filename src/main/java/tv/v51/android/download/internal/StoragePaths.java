package tv.v51.android.download.internal;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its own files: the app's external files folder of a type (for example
 * Environment.DIRECTORY_PICTURES), or the same folder under internal storage while no external
 * storage is mounted.
 */
public class StoragePaths {

    /**
     * Returns the folder of the given type, created if it does not exist yet.
     */
    public static String getDirectory(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
