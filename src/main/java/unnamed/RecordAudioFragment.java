package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.ui.post.create.RecordAudioActivity;
import tv.v51.android.ui.post.create.view.RecordProgressBar;

/**
 * 录音页: records from the microphone for at most five minutes. The bar shows the elapsed time
 * against the five minutes and marks the ten seconds a recording needs at least. A stopped
 * recording gets its WAV header, and then an AudioEvent takes the host on to the preview.
 */
public class RecordAudioFragment extends Fragment implements View.OnClickListener, AudioRecorder.RecordListener {
    private static final int MIN_SECONDS = 10;
    private static final int MAX_SECONDS = 300;

    private AudioRecorder recorder;
    private RecordProgressBar progressBar;
    private TextView recordButton;
    private int seconds;
    private boolean recorded;
    private volatile boolean failed;
    private Handler handler = new Handler();

    /**
     * Counts the recording's seconds and stops it at the five-minute limit.
     */
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            seconds++;
            progressBar.setProgress(seconds);
            if (seconds >= MAX_SECONDS) {
                stopRecording();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static RecordAudioFragment newInstance() {
        return new RecordAudioFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_audio, container, false);
        progressBar = ViewFinder.find(view, R.id.pb_record_audio);
        progressBar.setDuration(MIN_SECONDS, MAX_SECONDS);
        recordButton = ViewFinder.find(view, R.id.tv_record_audio_record);
        recordButton.setOnClickListener(this);

        recorder = new AudioRecorder(getContext());
        recorder.setListener(this);
        return view;
    }

    /**
     * True from the start of a recording on, so the host asks before leaving.
     */
    public boolean hasRecording() {
        return recorded || (recorder != null && recorder.isRecording());
    }

    @Override
    public void onClick(View v) {
        if (recorder.isRecording()) {
            if (seconds < MIN_SECONDS) {
                ToastUtils.show(getContext(), R.string.record_audio_too_short);
            } else {
                stopRecording();
            }
        } else if (!recorded) {
            seconds = 0;
            progressBar.setProgress(0);
            recorder.startRecording();
            recordButton.setText(R.string.record_audio_stop);
            handler.postDelayed(ticker, 1000);
        }
    }

    private void stopRecording() {
        handler.removeCallbacks(ticker);
        recorder.stopRecording();
        recorded = true;
        recordButton.setText(R.string.record_audio_saving);
        recorder.startCutting();
    }

    /**
     * Called on the header-writing thread; 100 comes once the file is complete, also after an
     * error, so a failed write is not handed on.
     */
    @Override
    public void onProgress(int percent) {
        if (percent == 100 && !failed) {
            RecordAudioActivity.AudioEvent event = new RecordAudioActivity.AudioEvent();
            event.path = recorder.getOutputPath();
            event.duration = seconds;
            event.edit = false;
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onError(final String message) {
        failed = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null) {
                    ToastUtils.show(getContext(), message);
                }
            }
        });
    }

    /**
     * A recording still running when the page goes away is stopped and its file removed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(ticker);
        if (recorder.isRecording()) {
            recorder.stopRecording();
            recorder.deleteOutput();
        }
    }
}
