/*
 * Builds an FFmpeg command that re-encodes a video to H.264 with AAC stereo audio at a given frame
 * size and runs it asynchronously. transcode deletes any existing output, picks a square or 16:9
 * aspect from the width and height, creates a new FfmpegRunner and executes the command only once
 * the binary has loaded; a load failure is only logged. lastOutputPath is updated when execution
 * is launched, not when it finishes.
 */
package unnamed;

import android.app.Activity;

import java.io.IOException;

import wxc.android.logwriter.L;

public class VideoTranscoder {
    public static FfmpegRunner ffmpegRunner;

    /**
     * Holds the most recently built command; each transcode runs its own copy.
     */
    static String ffmpegCommand;

    public static String lastOutputPath = "";

    public static void transcode(Activity activity, String inputPath, String outputPath, String width, String height, FfmpegCommandListener listener) {
        if (StringUtils.isEmpty(outputPath)) {
            return;
        }

        try {
            FileUtils.deleteFile(outputPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Equal strings give a 1:1 aspect. Otherwise the numbers are compared: 1280 by 720 gives
        // "-s 1280x720", while 720 by 1280 is swapped to "-s 1280x720", so the result is always
        // landscape 16:9. Non-numeric text throws NumberFormatException.
        if (width.equals(height)) {
            ffmpegCommand = "-y -i " + inputPath + " -strict -2" +
                    " -vcodec libx264 -preset ultrafast -crf 24" +
                    " -acodec aac -ar 44100 -ac 2 -b:a 96k" +
                    " -s " + width + "x" + height + " -aspect  1:1" +
                    " " + outputPath;
        } else if (Integer.parseInt(width) > Integer.parseInt(height)) {
            ffmpegCommand = "-y -i " + inputPath + " -strict -2" +
                    " -vcodec libx264 -preset ultrafast -crf 24" +
                    " -acodec aac -ar 44100 -ac 2 -b:a 96k" +
                    " -s " + width + "x" + height + " -aspect  16:9" +
                    " " + outputPath;
        } else {
            ffmpegCommand = "-y -i " + inputPath + " -strict -2" +
                    " -vcodec libx264 -preset ultrafast -crf 24" +
                    " -acodec aac -ar 44100 -ac 2 -b:a 96k" +
                    " -s " + height + "x" + width + " -aspect  16:9" +
                    " " + outputPath;
        }

        L.e("======cmd======", ffmpegCommand);
        // Local copy so the load callback runs this call's command even if another transcode
        // overwrites the static field first.
        final String command = ffmpegCommand;
        final FfmpegRunner runner = new FfmpegRunner(activity);
        // The static field holds the most recent runner.
        ffmpegRunner = runner;
        runner.loadFfmpeg(new FfmpegLoadListener() {
            @Override
            public void onSuccess() {
                runner.execute(command, listener);
                lastOutputPath = outputPath;
            }

            @Override
            public void onFailure(String message) {
                L.e("fail: " + message);
            }
        });
    }

    public static String getLastOutputPath() {
        return lastOutputPath;
    }
}
