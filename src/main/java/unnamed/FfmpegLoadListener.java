/*
 * Reports whether the FFmpeg binary loaded, with a message on failure.
 */
package unnamed;

public interface FfmpegLoadListener {

    void onSuccess();
    void onFailure(String message);
}
