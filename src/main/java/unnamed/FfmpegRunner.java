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

        ffmpeg = FFmpeg.getInstance(this.activity);
    }

    /**
     * Only c() and d() reach the listener. An FFmpegNotSupportedException is just logged, and the
     * listener hears nothing.
     */
    public void loadFfmpeg(final FfmpegLoadListener listener) {
        try {
            ffmpeg.loadBinary(new com.github.hiteshsondhi88.libffmpeg.m() {
                @Override
                public void a() {

                }

                @Override
                public void c() {
                    listener.onFailure("incompatible with this device");
                }

                @Override
                public void d() {
                    listener.onSuccess();
                }

                @Override
                public void b() {

                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Handle if FFmpeg is not supported by device
            e.printStackTrace();
        }
    }

    /**
     * Progress, failure and success text is forwarded unchanged. If a command is already running,
     * the exception is logged and the listener gets no call.
     */
    public void execute(String command, final FfmpegCommandListener listener) {
        try {
            ffmpeg.execute(command, new com.github.hiteshsondhi88.libffmpeg.e() {
                @Override
                public void a() {

                }

                @Override
                public void b(String s) {
                    listener.onProgress(s);
                }

                @Override
                public void c(String s) {
                    listener.onFailure(s);
                }

                @Override
                public void a(String s) {
                    listener.onSuccess(s);
                }

                @Override
                public void b() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            e.printStackTrace();
        }
    }
}
