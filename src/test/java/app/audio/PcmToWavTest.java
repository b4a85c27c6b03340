/*
 * Runs PcmToWav.mergePcmToWav end to end on two small raw files in a temporary folder. It then
 * reads each header field of the output at its byte offset, and the audio bytes from byte 44
 * onward.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PcmToWavTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Segments are joined in order behind a header stating how they were recorded; they are then removed. */
    @Test
    public void segmentsJoinBehindAHeaderOfTheRecordingFormat() throws Exception {
        File a = dir.newFile("rec.pcm");
        File b = dir.newFile("rec1.pcm");
        Files.write(a.toPath(), new byte[]{1, 2, 3, 4});
        Files.write(b.toPath(), new byte[]{5, 6});
        File out = new File(dir.getRoot(), "rec.wav");

        assertTrue(PcmToWav.mergePcmToWav(Arrays.asList(a.getPath(), b.getPath()), out.getPath(), 16000, 1));

        byte[] wav = Files.readAllBytes(out.toPath());
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF chunk size at offset 4 is 36 plus the 6 data bytes, which is the file length
        // minus 8.
        assertEquals(36 + 6, h.getInt(4));
        // Audio format 1 (PCM) is at offset 20 and the channel count, 1, at offset 22.
        assertEquals(1, h.getShort(20));
        assertEquals(1, h.getShort(22));
        assertEquals(16000, h.getInt(24));
        // Byte rate is 16000 samples × 1 channel × 2 bytes = 32000; a block align of 2 and 16 bits
        // per sample follow from 16-bit mono.
        assertEquals(32000, h.getInt(28));
        assertEquals(2, h.getShort(32));
        assertEquals(16, h.getShort(34));
        assertEquals(6, h.getInt(40));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, Arrays.copyOfRange(wav, 44, wav.length));
        assertFalse(a.exists() || b.exists());
    }
}
