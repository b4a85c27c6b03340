/*
 * Pins WavHeader.toBytes to an exact byte array built separately with a little-endian ByteBuffer,
 * so any change to field order or field size fails the test.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class WavHeaderTest {

    /** The canonical 44-byte RIFF/WAVE header: tags in ASCII, numbers little-endian, in field order. */
    @Test
    public void headerIsTheCanonicalLittleEndianLayout() throws Exception {
        WavHeader h = new WavHeader();
        h.chunkSize = 36 + 1000;
        h.subchunk1Size = 16;
        h.audioFormat = 1;
        h.numChannels = 1;
        h.sampleRate = 16000;
        h.byteRate = 32000;
        h.blockAlign = 2;
        h.bitsPerSample = 16;
        h.dataSize = 1000;

        ByteBuffer want = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // "WAVEfmt " joins the WAVE form type and the fmt chunk tag, and the trailing space
        // belongs to that 4-byte tag. The 1036 is the chunkSize set above, and the data tag comes
        // last, just before dataSize.
        want.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(1036)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(1000);
        assertArrayEquals(want.array(), h.toBytes());
    }
}
