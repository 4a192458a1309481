/*
 * Writes a two-second, 8000 Hz stereo 16-bit WAV built from WavHeader.createHeader plus
 * little-endian samples, and reads it back with SoundFile.create. The test checks the sample rate,
 * channel count and frame count, and that the last reported load fraction is exactly 1.0. It then
 * writes the frames from 0.5 s to 1.5 s with writeFile(file, startFrame, frameCount). It checks
 * the cut's size and its RIFF, WAVE, fmt and data tags, and reads the cut back to compare its
 * samples with the matching slice of the source. A second test shows that create returns null for
 * a file that is not a WAV file.
 */
package tv.v51.android.lib.cutaudio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Trimming a recording (AU2): a WAV file read through SoundFile and a part of it written back
 * with WavHeader.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void au2_cutOfAWavFileHoldsExactlyTheChosenFrames() throws Exception {
        int sampleRate = 8000;
        int channels = 2;
        // 2 × 8000 gives 16000 frames, so the source holds 32000 interleaved samples.
        int frames = 2 * sampleRate;
        short[] samples = new short[frames * channels];
        for (int i = 0; i < samples.length; i++) {
            // i * 7 - 20000 starts at -20000 and passes 32767 at i = 7619. The short cast wraps it
            // there, so the samples span the whole range and neighbouring samples differ.
            samples[i] = (short) (i * 7 - 20000);
        }
        File recording = folder.newFile("record.wav");
        FileOutputStream out = new FileOutputStream(recording);
        // The header takes the frame count, not the sample or byte count.
        out.write(WavHeader.createHeader(sampleRate, channels, frames));
        out.write(toBytes(samples));
        out.close();

        final List<Double> fractions = new ArrayList<>();
        SoundFile soundFile = SoundFile.create(recording.getPath(), new SoundFile.ProgressListener() {
            @Override
            public boolean reportProgress(double fraction) {
                fractions.add(fraction);
                return true;
            }
        });
        assertEquals(sampleRate, soundFile.getSampleRate());
        assertEquals(channels, soundFile.getChannels());
        assertEquals(frames, soundFile.getNumFrames());
        // A delta of 0 means the last fraction reported must be exactly 1.0.
        assertEquals(1.0, fractions.get(fractions.size() - 1), 0);

        // From 0.5 s to 1.5 s.
        File cut = new File(folder.getRoot(), "record");
        // The start is frame 4000 and the length is 8000 frames, which is one second.
        soundFile.writeFile(cut, sampleRate / 2, sampleRate);

        byte[] written = Files.readAllBytes(cut.toPath());
        // The file is a 44-byte header plus 8000 frames × 2 channels × 2 bytes, 32044 bytes in
        // all.
        assertEquals(44 + sampleRate * channels * 2, written.length);
        assertEquals("RIFF", new String(written, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(written, 8, 4, "US-ASCII"));
        assertEquals("fmt ", new String(written, 12, 4, "US-ASCII"));
        // The tags sit at their fixed offsets 0, 8, 12 and 36 in the 44-byte header.
        assertEquals("data", new String(written, 36, 4, "US-ASCII"));

        SoundFile part = SoundFile.create(cut.getPath(), new SoundFile.ProgressListener() {
            @Override
            public boolean reportProgress(double fraction) {
                return true;
            }
        });
        assertEquals(sampleRate, part.getSampleRate());
        assertEquals(channels, part.getChannels());
        assertEquals(sampleRate, part.getNumFrames());
        ShortBuffer partSamples = part.getSamples();
        short[] got = new short[partSamples.remaining()];
        partSamples.get(got);
        // Frames 4000 to 12000 are interleaved samples 8000 to 24000 of the source.
        short[] expected = Arrays.copyOfRange(samples, sampleRate / 2 * channels, (sampleRate / 2 + sampleRate) * channels);
        // The arrays are compared as strings so that a failure prints both of them.
        assertEquals(Arrays.toString(expected), Arrays.toString(got));
    }

    @Test
    public void au2_aFileThatIsNotAWavFileIsNotSupported() throws Exception {
        File mp3 = folder.newFile("song.mp3");
        // The file holds plain ASCII text with no RIFF header.
        Files.write(mp3.toPath(), "ID3 not a wave file".getBytes("US-ASCII"));
        assertNull(SoundFile.create(mp3.getPath(), new SoundFile.ProgressListener() {
            @Override
            public boolean reportProgress(double fraction) {
                return true;
            }
        }));
    }

    private static byte[] toBytes(short[] samples) {
        // WAV PCM data is little-endian, so the buffer order has to match before the shorts are
        // copied in.
        ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(samples);
        return bytes.array();
    }
}
