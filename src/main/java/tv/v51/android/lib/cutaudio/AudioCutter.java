/*
 * Loads an audio file into a SoundFile on a background thread behind a progress dialog, then
 * writes a chosen time range to a new file in the source file's folder and reports the outcome
 * through CutListener. loadFile must finish first, because cutAudio does nothing while soundFile
 * is null and converts times with the sampleRate that loading stores. Both threads share
 * soundFile, running, lastUpdate and progressDialog. If writing in the original format fails, the
 * cut is written as WAV instead, and the output is then parsed again so that an unreadable file is
 * reported as a write error.
 */
package tv.v51.android.lib.cutaudio;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import tv.v51.android.lib.cutaudio.view.LoadingDialog;

public class AudioCutter {
    private Activity activity;
    private String filePath;
    private SoundFile soundFile;
    /**
     * Time in milliseconds of the last progress push to the dialog, used to throttle UI updates to
     * roughly one every 100 ms.
     */
    private long lastUpdate;
    /**
     * Cleared when the loading dialog is dismissed and returned from each progress report, so the
     * load callback can tell SoundFile.create to stop.
     */
    private boolean running;
    private LoadingDialog progressDialog;
    private int numFrames;
    /**
     * Set only after a successful, uncancelled load; toFrameIndex depends on it.
     */
    private int sampleRate;
    private Thread loadThread;
    private Thread cutThread;
    private CutListener listener;

    public AudioCutter(Activity activity) {
        this.activity = activity;
    }

    public void loadFile(String filePath) {
        this.filePath = filePath;
        // nanoTime divided by 1000000 gives a monotonic millisecond clock, unaffected by
        // wall-clock changes.
        lastUpdate = System.nanoTime() / 1000000;
        running = true;
        progressDialog = new LoadingDialog(activity,
                activity.getString(R2.StringRes.cut_audio_loading_file), true, true);
        // Dismissing the dialog clears running, so a load can be abandoned from the UI.
        progressDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                running = false;
            }
        });
        progressDialog.show();

        loadThread = new Thread() {
            public void run() {
                try {
                    soundFile = SoundFile.create(AudioCutter.this.filePath, new SoundFile.ProgressListener() {
                        public boolean reportProgress(final double fraction) {
                            long now = System.nanoTime() / 1000000;
                            // With reports at 30 ms and 150 ms after the last update, only the
                            // second exceeds 100 ms and reaches the dialog.
                            if (now - lastUpdate > 100) {
                                lastUpdate = now;
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The dialog is touched only on the UI thread; a fraction
                                        // of 0.42 shows as 42.
                                        progressDialog.setProgress((int) (100. * fraction));
                                    }
                                });
                            }
                            return running;
                        }
                    });

                    // After a cancel, the result is dropped and no error is reported.
                    if (running) {
                        if (soundFile != null) {
                            numFrames = soundFile.getNumFrames();
                            sampleRate = soundFile.getSampleRate();
                        } else {
                            // A null result from create is treated as an unsupported format.
                            notifyErrorRes(R2.StringRes.cut_audio_error_not_support);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof FileNotFoundException) {
                        notifyErrorRes(R2.StringRes.cut_audio_error_file_not_exist);
                    } else {
                        notifyErrorRes(R2.StringRes.cut_audio_error_unknown);
                    }
                } finally {
                    // Runs on success, failure and cancel alike, so the dialog never stays open
                    // after the thread ends.
                    progressDialog.dismiss();
                }
            }
        };
        loadThread.start();
    }

    public void cutAudio(int originalStartTime, int originalEndTime) {
        if (soundFile != null) {
            // Times go through the loaded sampleRate; 3 at 44100 Hz becomes frame 132300.
            final int startFrame = toFrameIndex((double) originalStartTime);
            final int endFrame = toFrameIndex((double) originalEndTime);
            lastUpdate = System.nanoTime() / 1000000;
            running = true;
            progressDialog = new LoadingDialog(activity,
                    activity.getString(R2.StringRes.cut_audio_cutting_file), false, true);
            progressDialog.show();
            cutThread = new Thread() {
                public void run() {
                    // Empty type strips the extension: "/music/song.mp3" becomes "/music/song",
                    // and any file already at that path is deleted first.
                    String outPath = outputPath("");
                    File outFile = new File(outPath);
                    boolean cutAsWav = false;
                    try {
                        // The length argument is a frame count, endFrame - startFrame, starting at
                        // startFrame.
                        soundFile.writeFile(outFile, startFrame, endFrame - startFrame);
                    } catch (Exception e) {
                        // A partial output is removed before the WAV attempt so it cannot be
                        // mistaken for a result.
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                        StringWriter writer = new StringWriter();
                        e.printStackTrace(new PrintWriter(writer));
                        Log.e("CutAudio", "Error: Failed to create " + outPath);
                        Log.e("CutAudio", writer.toString());
                        cutAsWav = true;
                    }
                    if (cutAsWav) {
                        // 如果不能按原格式裁切，则改为裁切为wav格式，随后重新加载裁切后的文件进行校验
                        outPath = outputPath(".wav");
                        outFile = new File(outPath);
                        try {
                            // Any exception from writeFile, not only format errors, leads to this
                            // attempt.
                            soundFile.writeWavFile(outFile, startFrame, endFrame - startFrame);
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            if (outFile.exists()) {
                                outFile.delete();
                            }
                            // Only an exact "No space left on device" message maps to the space
                            // error; any other message, or none, gives the generic write error.
                            if (e.getMessage() != null && e.getMessage().equals("No space left on device")) {
                                notifyErrorRes(R2.StringRes.cut_audio_error_not_enough_space);
                            } else {
                                notifyErrorRes(R2.StringRes.cut_audio_error_write_error);
                            }
                            return;
                        }
                    }

                    try {
                        // The listener always returns true, so this check cannot be cancelled; a
                        // null result or any exception counts as a failed write.
                        if (SoundFile.create(outPath, new SoundFile.ProgressListener() {
                            public boolean reportProgress(double fraction) {
                                return true;
                            }
                        }) == null) {
                            throw new IOException("Cannot read " + outPath);
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                        notifyErrorRes(R2.StringRes.cut_audio_error_write_error);
                        return;
                    }

                    // Listener callbacks here and in notifyErrorRes run on the worker thread, not
                    // the UI thread.
                    progressDialog.dismiss();
                    if (listener != null) {
                        listener.onCutComplete(outPath);
                    }
                }
            };
            cutThread.start();
        }
    }

    /**
     * Builds the output path from the loaded filePath; the index > 0 test keeps names such as
     * ".hidden" whole, and "track.mp3" with ".wav" gives "track.wav".
     */
    private String outputPath(String type) {
        File originalFile = new File(filePath);
        String filename = originalFile.getName();
        int index = filename.lastIndexOf(".");
        if (index > 0) {
            filename = filename.substring(0, index);
        }
        filename += type;

        String outPath = originalFile.getParent() + File.separator + filename;
        File outFile = new File(outPath);
        if (outFile.exists()) {
            outFile.delete();
        }
        return outPath;
    }

    private int toFrameIndex(double seconds) {
        // Adding 0.5 before truncation rounds to the nearest frame: 1.23456 s at 8000 Hz is
        // 9876.48, plus 0.5 is 9876.98, giving 9876.
        return (int) (1.0 * seconds * sampleRate + 0.5);
    }

    /**
     * Closes whichever dialog loadFile or cutAudio created last.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Resolves the string through the activity; without a listener the error is dropped.
     */
    private void notifyErrorRes(int resId) {
        if (listener != null) {
            listener.onCutError(activity.getString(resId));
        }
    }

    private void notifyError(String message) {
        if (listener != null) {
            listener.onCutError(message);
        }
    }

    public void setListener(CutListener listener) {
        this.listener = listener;
    }

    /**
     * onCutError receives resolved message text; onCutComplete receives the path of the file that
     * passed the read-back check.
     */
    public static interface CutListener {
        void onCutError(String errorMessage);
        void onCutComplete(String audioPath);
    }
}
