package tv.v51.android.download;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.v51.android.download.internal.StoragePaths;

/**
 * One download (a chapter video fetched from contentPath into localPath, watched through its
 * listeners) and the local paths the app saves files under.
 */
public class DownloadPathHelper {
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_CANCELLED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_FINISHED = 5;

    /** 0 to 100. */
    public int progress;
    public volatile int state;
    public int chapterId;
    public String moviesDir;
    public String title;
    public String contentPath;
    public String localPath;

    final List<DownloadListener> listeners = new ArrayList<>();

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    /**
     * The path of a file named name in the app's folder of the given type.
     */
    public String getFilePath(Context context, String type, String name) {
        return new File(StoragePaths.getDirectory(context, type), name).getAbsolutePath();
    }

    /**
     * The local path a download from url is saved under: the url's file name in the app's
     * folder of the given type.
     */
    public String resolvePath(Context context, String type, String url) {
        return getFilePath(context, type, new File(Uri.parse(url).getLastPathSegment()).getName());
    }
}
