package tv.v51.android.download;

/**
 * Told on the main thread each time a download's progress or state changes.
 */
public interface DownloadListener {
    void onProgress(DownloadPathHelper task);
}
