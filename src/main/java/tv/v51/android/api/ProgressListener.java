/*
 * Callback receiving a byte count and a total during a transfer.
 */
package tv.v51.android.api;

public interface ProgressListener {
    void onProgress(long currentBytes, long totalBytes);
}
