package tv.v51.android.lib.cutaudio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * 16-bit PCM audio held in memory, read from a WAV file or recorded from the microphone, and
 * written back as WAV. A frame is one sample of every channel.
 */
public class SoundFile {

    public interface ProgressListener {
        /**
         * Returns false to stop reading or recording; what was read so far is kept.
         */
        boolean reportProgress(double fraction);
    }

    private int sampleRate;
    private int channels;
    private int numFrames;
    /** Interleaved samples, channel by channel within each frame. */
    private ShortBuffer samples;

    private SoundFile() {
    }

    /**
     * Reads a 16-bit PCM WAV file, reporting the part read (0 to 1). Returns null when the file is
     * not such a WAV file.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        SoundFile soundFile = new SoundFile();
        return soundFile.readWavFile(file, listener) ? soundFile : null;
    }

    /**
     * Records mono sound from the microphone at 44100 Hz until the listener, told the seconds
     * recorded so far, returns false.
     */
    public static SoundFile record(ProgressListener listener) {
        SoundFile soundFile = new SoundFile();
        soundFile.recordAudio(listener);
        return soundFile;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getNumFrames() {
        return numFrames;
    }

    /**
     * The samples from the first frame on, in a buffer of the caller's own (its position moves
     * independently).
     */
    public ShortBuffer getSamples() {
        return samples.duplicate();
    }

    /**
     * Writes numFrames frames from startFrame in the file's own format, which is WAV.
     */
    public void writeFile(File outFile, int startFrame, int numFrames) throws IOException {
        writeWavFile(outFile, startFrame, numFrames);
    }

    /**
     * Writes numFrames frames from startFrame as a 16-bit PCM WAV file.
     */
    public void writeWavFile(File outFile, int startFrame, int numFrames) throws IOException {
        ShortBuffer part = getSamples();
        part.limit((startFrame + numFrames) * channels);
        part.position(startFrame * channels);
        ByteBuffer bytes = ByteBuffer.allocate(numFrames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(part);
        FileOutputStream out = new FileOutputStream(outFile);
        try {
            out.write(WavHeader.createHeader(sampleRate, channels, numFrames));
            out.write(bytes.array());
        } finally {
            out.close();
        }
    }

    /**
     * Walks the RIFF chunks to "fmt " and "data". The frame size is taken from the channels
     * (two bytes a sample), not from the header's block align.
     */
    private boolean readWavFile(File file, ProgressListener listener) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                return false;
            }
            in.readInt();
            in.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) {
                return false;
            }
            int format = 0;
            int bits = 0;
            while (true) {
                in.readFully(id);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                String chunk = new String(id, "US-ASCII");
                if ("fmt ".equals(chunk)) {
                    format = Short.reverseBytes(in.readShort());
                    channels = Short.reverseBytes(in.readShort());
                    sampleRate = Integer.reverseBytes(in.readInt());
                    in.readInt();
                    in.readShort();
                    bits = Short.reverseBytes(in.readShort());
                    skipFully(in, size - 16 + (size & 1));
                } else if ("data".equals(chunk)) {
                    if (format != 1 || bits != 16 || channels < 1) {
                        return false;
                    }
                    readSamples(in, Math.min(size, file.length()), listener);
                    return true;
                } else {
                    skipFully(in, size + (size & 1));
                }
            }
        } finally {
            in.close();
        }
    }

    private void readSamples(DataInputStream in, long size, ProgressListener listener) throws IOException {
        ByteBuffer bytes = ByteBuffer.allocate((int) size).order(ByteOrder.LITTLE_ENDIAN);
        byte[] array = bytes.array();
        int read = 0;
        while (read < array.length) {
            int count = in.read(array, read, Math.min(65536, array.length - read));
            if (count < 0) {
                break;
            }
            read += count;
            if (!listener.reportProgress((double) read / array.length)) {
                break;
            }
        }
        numFrames = read / (channels * 2);
        samples = bytes.asShortBuffer();
        samples.limit(numFrames * channels);
    }

    private static void skipFully(DataInputStream in, long count) throws IOException {
        while (count > 0) {
            int skipped = in.skipBytes((int) Math.min(count, Integer.MAX_VALUE));
            if (skipped <= 0) {
                in.readByte();
                skipped = 1;
            }
            count -= skipped;
        }
    }

    private void recordAudio(ProgressListener listener) {
        sampleRate = 44100;
        channels = 1;
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minBufferSize, sampleRate * 2));
        short[] chunk = new short[Math.max(minBufferSize / 2, 1024)];
        ShortBuffer buffer = ShortBuffer.allocate(sampleRate * 20);
        try {
            recorder.startRecording();
            while (true) {
                if (buffer.remaining() < chunk.length) {
                    ShortBuffer larger = ShortBuffer.allocate(buffer.capacity() * 2);
                    buffer.flip();
                    larger.put(buffer);
                    buffer = larger;
                }
                int count = recorder.read(chunk, 0, chunk.length);
                if (count > 0) {
                    buffer.put(chunk, 0, count);
                }
                if (!listener.reportProgress((double) buffer.position() / sampleRate)) {
                    break;
                }
            }
        } finally {
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.stop();
            }
            recorder.release();
        }
        numFrames = buffer.position();
        buffer.flip();
        samples = buffer;
    }
}
