/*
 * Records raw 16-bit mono PCM from the default microphone into a timestamped .wav path, then, in a
 * second pass, puts a 44-byte WAV header in front of it so the file can be played. startRecording
 * creates the file, starts capture and starts RecordThread, which copies reads into the file until
 * stopRecording interrupts it. startCutting then runs CutThread, which writes header plus data to
 * "<path>.temp", deletes the raw file and renames the temp file into its place. outputPath is set
 * only by startRecording, so startCutting and deleteOutput depend on it having run; only the
 * cutting pass reports to the listener.
 */
package unnamed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.torrorio.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {
    ///////////////////////////////////////////////////////////////////////////
    // Interface
    ///////////////////////////////////////////////////////////////////////////
    public interface RecordListener {
        void onProgress(int percent);

        void onError(String message);
    }

    /**
     * volatile because it is set from the caller's thread and read on CutThread.
     */
    private volatile RecordListener listener;

    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////
    public static final int SAMPLE_RATE = 44100;

    private Context appContext;
    private String outputPath;
    /**
     * Set true in initRecorder and false by stopRecording or when RecordThread cannot open the
     * file; volatile because both threads touch it.
     */
    private volatile boolean recording;

    private AudioRecord audioRecord;
    /**
     * Minimum buffer size from getMinBufferSize, also used as the size of each read chunk.
     */
    private int bufferSize;
    private Thread recordThread;

    public AudioRecorder(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Captures mono 16-bit at 44100 Hz, so one second is 88200 bytes, the byte rate CutThread
     * later writes into the header. audioRecord must be assigned before RecordThread is built,
     * because the thread copies the field when it is constructed.
     */
    private void initRecorder() {
        int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, channelConfig, audioFormat);

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, audioFormat, bufferSize);

        audioRecord.startRecording();
        recording = true;
        recordThread = new RecordThread();
        recordThread.start();
    }

    private void createOutputFile() {
        // The file name is the current time in milliseconds plus ".wav", appended directly to
        // getStorageDir's result, so that result has to end in a path separator.
        outputPath = FileUtils.getStorageDir(appContext) + System.currentTimeMillis() + ".wav";
        File file = new File(outputPath);

        // A failed create is only logged; RecordThread then fails to open the stream and clears
        // recording.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void startRecording() {
        createOutputFile();
        initRecorder();
    }

    /**
     * Clears the flag and interrupts the thread so its loop ends after the current read; it does
     * not wait for RecordThread, which may still be flushing the file when this returns.
     */
    public void stopRecording() {
        recording = false;
        if (recordThread != null) {
            recordThread.interrupt();
            recordThread = null;
        }

        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Reuses the recordThread field for CutThread; results arrive only through the listener.
     */
    public void startCutting() {
        recordThread = new CutThread();
        recordThread.start();
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Deletes whatever is at outputPath, whether the raw recording or the converted file.
     */
    public void deleteOutput() {
        File outputFile = new File(outputPath);
        outputFile.delete();
    }

    public boolean isRecording() {
        return recording;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    private class RecordThread extends Thread {
        /**
         * Copied when the thread is constructed so the loop keeps its own reference after
         * stopRecording nulls the field.
         */
        private final AudioRecord record = audioRecord;

        @Override
        public void run() {
            // Urgent-audio priority helps reads keep pace with capture.
            android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            // pcm file doesn't have header, so we don't need to consider channel, sample rate.
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(outputPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Without a stream the flag is cleared so isRecording reports the failure; the
            // listener is not told.
            if (stream == null) {
                recording = false;
                return;
            }

            byte[] audioBuffer = new byte[bufferSize];
            // The loop ends only through interrupt; a non-positive read count writes nothing, and
            // write errors are logged and the loop goes on.
            while (!isInterrupted()) {
                try {
                    int readSize = record.read(audioBuffer, 0, audioBuffer.length);

                    if (readSize > 0) {
                        stream.write(audioBuffer, 0, readSize);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                stream.flush();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class CutThread extends Thread {
        /**
         * Writes the 44-byte RIFF/WAVE header; every multi-byte field is little-endian by shifting
         * and masking, e.g. 44100 = 0xAC44 gives bytes 0x44, 0xAC, 0x00, 0x00. Bits per sample are
         * fixed at 16, so block align is channels × 2.
         */
        private void writeWavHeader(FileOutputStream out, long pcmSize, long totalFileSize, long srcSampleRate, int channels, long byteRate) throws IOException {
            byte[] header = new byte[44];
            header[0] = 'R'; // RIFF
            header[1] = 'I';
            header[2] = 'F';
            header[3] = 'F';

            // RIFF size field: total file length minus the 8 bytes of "RIFF" and this field, which
            // the caller passes as 36 + data size.
            header[4] = (byte) (totalFileSize & 0xff);
            header[5] = (byte) ((totalFileSize >> 8) & 0xff);
            header[6] = (byte) ((totalFileSize >> 16) & 0xff);
            header[7] = (byte) ((totalFileSize >> 24) & 0xff);

            header[8] = 'W';
            header[9] = 'A';
            header[10] = 'V';
            header[11] = 'E';

            header[12] = 'f'; // fmt chunk
            header[13] = 'm';
            header[14] = 't';
            header[15] = ' ';

            // 16 is the fmt chunk size for plain PCM.
            header[16] = 16; // 4 bytes: size of 'fmt ' chunk
            header[17] = 0;
            header[18] = 0;
            header[19] = 0;

            // audio format 1 = PCM
            header[20] = 1;
            header[21] = 0;

            // number of channels
            header[22] = (byte) channels;
            header[23] = 0;

            // sample rate
            header[24] = (byte) (srcSampleRate & 0xff);
            header[25] = (byte) ((srcSampleRate >> 8) & 0xff);
            header[26] = (byte) ((srcSampleRate >> 16) & 0xff);
            header[27] = (byte) ((srcSampleRate >> 24) & 0xff);
            // Byte rate = sample rate × channels × 2; for mono 44100 Hz that is 88200.
            header[28] = (byte) (byteRate & 0xff);
            header[29] = (byte) ((byteRate >> 8) & 0xff);
            header[30] = (byte) ((byteRate >> 16) & 0xff);
            header[31] = (byte) ((byteRate >> 24) & 0xff);
            header[32] = (byte) (channels * 16 / 8);// block align
            header[33] = 0;
            header[34] = 16; // bits per sample
            header[35] = 0;
            header[36] = 'd';
            header[37] = 'a';
            header[38] = 't';
            header[39] = 'a';
            // Data chunk size: the raw PCM byte count.
            header[40] = (byte) (pcmSize & 0xff);
            header[41] = (byte) ((pcmSize >> 8) & 0xff);
            header[42] = (byte) ((pcmSize >> 16) & 0xff);
            header[43] = (byte) ((pcmSize >> 24) & 0xff);
            out.write(header, 0, 44);
        }

        @Override
        public void run() {
            // Background priority, since conversion is not time-critical.
            android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            String newOutputPath = outputPath + ".temp";
            File sourceFile = new File(outputPath);
            File outputFile = new File(newOutputPath);

            // A leftover temp file is removed so the new one starts empty.
            if (outputFile.exists()) {
                outputFile.delete();
            }

            try {
                outputFile.createNewFile();
            } catch (IOException e) {
                // If the temp file cannot be created the raw recording is deleted too; the
                // exception text is compared with "No space left on device" to pick which message
                // resource is reported.
                sourceFile.delete();
                if ("No space left on device".equals(e.getMessage())) {
                    notifyError(appContext.getString(R.string.cut_audio_error_not_enough_space));
                } else {
                    notifyError(appContext.getString(R.string.cut_audio_error_write_error));
                }
                return;
            }

            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(outputPath);
                outputStream = new FileOutputStream(newOutputPath);

                // One second of mono audio (88200 bytes) gives a RIFF size of 88236 and a final
                // file of 88244 bytes.
                long mediaLength = inputStream.getChannel().size();
                long finalWavLength = 36 + mediaLength;

                writeWavHeader(outputStream, mediaLength, finalWavLength, SAMPLE_RATE, 1, SAMPLE_RATE * 2);

                long transferred = 0;
                long totalSize = sourceFile.length();

                byte[] buffer = new byte[4 * 1024];

                while (true) {
                    int count = inputStream.read(buffer);
                    if (count <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, count);

                    transferred += count;
                    // E.g. 4096 of 88200 bytes gives 409600 / 88200 = 4. It is capped at 99 so 100
                    // is sent only once, from finally. An empty source never reaches this division
                    // because the first read returns -1.
                    int percent = (int) (transferred * 100 / totalSize);
                    if (percent >= 100) {
                        percent = 99;
                    }
                    notifyProgress(percent);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Errors are reported here, but finally still runs, so the listener can get
                // onError followed by onProgress(100).
                notifyError(appContext.getString(R.string.cut_audio_error_write_error));
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on every path after the streams open: the raw file is deleted and the temp
                // file renamed over the original path.
                sourceFile.delete();
                outputFile.renameTo(new File(outputPath));

                notifyProgress(100);
            }
        }

        /**
         * Reads the volatile listener at call time; with none set the message is dropped.
         */
        private void notifyError(String message) {
            if (listener != null) {
                listener.onError(message);
            }
        }

        private void notifyProgress(int percent) {
            if (listener != null) {
                listener.onProgress(percent);
            }
        }
    }
}
