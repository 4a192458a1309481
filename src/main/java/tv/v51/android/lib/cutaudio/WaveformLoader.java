/*
 * Runs SoundFile.record on a background thread, wraps the result in an AudioPlayer and reports
 * success or the exception through LoadListener on that thread. cancel clears the loading flag,
 * which the progress callback returns on each report.
 */
package tv.v51.android.lib.cutaudio;

public class WaveformLoader {
    private SoundFile soundFile;
    private AudioPlayer waveform;
    private Thread loadThread;
    private boolean loading;
    private LoadListener listener;

    public void start() {
        loading = true;
        loadThread = new Thread() {
            public void run() {
                try {
                    soundFile = SoundFile.record(new SoundFile.ProgressListener() {
                        public boolean reportProgress(double fraction) {
                            // Returns false once cancel has been called, handing the stop request
                            // back to SoundFile.record.
                            return loading;
                        }
                    });
                    waveform = new AudioPlayer(soundFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onLoadError(e);
                    }
                    // Returning here keeps onLoaded from firing after an error.
                    return;
                }
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        };
        loadThread.start();
    }

    /**
     * Only clears the flag; the thread ends when record next reports progress and then returns.
     */
    public void cancel() {
        loading = false;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public static interface LoadListener {
        void onLoaded();
        void onLoadError(Exception e);
    }
}
