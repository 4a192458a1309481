/*
 * Wraps the FFmpeg library's shared instance for one Activity. loadFfmpeg loads the binary and
 * execute runs a command; each turns the library's response handler into this package's listener
 * interfaces, and the start and finish events go nowhere. The library reports results
 * asynchronously through those handlers, so both methods return before any callback arrives.
 */
package unnamed;

import android.app.Activity;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

/**
 * A class to deal with video transcoding using FFMpeg
 */
public class FfmpegRunner {
    public Activity activity;
    public FFmpeg ffmpeg;

    public FfmpegRunner(Activity activity) {
        this.activity = activity;

        // getInstance returns the library's shared instance, so every runner built from this class
        // drives the same FFmpeg.
        ffmpeg = FFmpeg.getInstance(this.activity);
    }

    /**
     * Only onFailure() and onSuccess() reach the listener. An FFmpegNotSupportedException is just
     * logged, and the listener hears nothing.
     */
    public void loadFfmpeg(final FfmpegLoadListener listener) {
        try {
            ffmpeg.loadBinary(new com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailure() {
                    // The library's failure callback carries no detail, so a fixed message is
                    // passed on.
                    listener.onFailure("incompatible with this device");
                }

                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Handle if FFmpeg is not supported by device
            e.printStackTrace();
        }
    }

    /**
     * The command is split on single spaces, so a path containing a space becomes two arguments,
     * and two spaces in a row give an empty argument, e.g. "-aspect  1:1" becomes "-aspect", "",
     * "1:1".
     */
    public void execute(String command, final FfmpegCommandListener listener) {
        try {
            ffmpeg.execute(command.split(" "), new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(String s) {
                    listener.onProgress(s);
                }

                @Override
                public void onFailure(String s) {
                    listener.onFailure(s);
                }

                @Override
                public void onSuccess(String s) {
                    listener.onSuccess(s);
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            e.printStackTrace();
        }
    }
}
