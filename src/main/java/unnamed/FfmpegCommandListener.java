/*
 * Callbacks for one FFmpeg command run: success, failure and progress, each with the library's
 * message text.
 */
package unnamed;

public interface FfmpegCommandListener {

    void onSuccess(String message);
    void onFailure(String message);
    void onProgress(String message);
}
