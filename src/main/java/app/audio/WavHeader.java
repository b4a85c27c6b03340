/*
 * Holds the fields of a canonical 44-byte RIFF/WAVE header and serializes them in file order
 * through toBytes. writeInt and writeShort write numbers little-endian, and writeChars writes the
 * tags one byte per char. The caller must fill every numeric field and keep chunkSize, byteRate,
 * blockAlign and dataSize consistent before calling toBytes, since nothing here derives them.
 */
package app.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WavHeader {
    public final char[] riffTag = {'R', 'I', 'F', 'F'};
    public int chunkSize;  //36+subchunk2Size
    public char[] waveTag = {'W', 'A', 'V', 'E'};
    public char[] fmtTag = {'f', 'm', 't', ' '};
    public int subchunk1Size;  //一般PCM为16
    public short audioFormat;  //只有1能播放
    public short numChannels;  //单通道或双通道
    public int sampleRate;  //采样率
    public int byteRate;   //sampleRate * blockAlign
    public short blockAlign;   //numChannels * (bitsPerSample/8)
    public short bitsPerSample;  //位深（采样精度）
    public char[] dataTag = {'d', 'a', 't', 'a'};
    public int dataSize;  //pcm的实际大小

    private void writeShort(ByteArrayOutputStream output, int s)
            throws IOException {
        byte[] b = new byte[2];
        // Shifting left 16 and then arithmetically right 24 isolates bits 8 to 15. For example,
        // 0x0102 gives b[0]=0x02 and b[1]=0x01, low byte first as WAV requires.
        b[1] = (byte) ((s << 16) >> 24);
        b[0] = (byte) ((s << 24) >> 24);
        output.write(b);
    }

    //合成WAV文件头
    public byte[] toBytes() throws IOException {
        // The order of these writes is the byte order of the header, so reordering them would
        // corrupt the file layout.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        writeChars(output, riffTag);
        writeInt(output, chunkSize);
        writeChars(output, waveTag);
        writeChars(output, fmtTag);
        writeInt(output, subchunk1Size);
        writeShort(output, audioFormat);
        writeShort(output, numChannels);
        writeInt(output, sampleRate);
        writeInt(output, byteRate);
        writeShort(output, blockAlign);
        writeShort(output, bitsPerSample);
        writeChars(output, dataTag);
        writeInt(output, dataSize);
        output.flush();
        byte[] wavHeader = output.toByteArray();
        output.close();
        return wavHeader;
    }

    private void writeInt(ByteArrayOutputStream output, int value)
            throws IOException {
        byte[] b = new byte[4];
        b[3] = (byte) (value >> 24);
        // Each shift pair keeps one byte of the value. For example, 16000 = 0x00003E80 becomes the
        // bytes 80 3E 00 00.
        b[2] = (byte) ((value << 8) >> 24);
        b[1] = (byte) ((value << 16) >> 24);
        b[0] = (byte) ((value << 24) >> 24);
        output.write(b);
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each ASCII tag char becomes
     * exactly one byte.
     */
    private void writeChars(ByteArrayOutputStream output, char[] ids) {
        for (int i = 0; i < ids.length; i++) {
            output.write(ids[i]);
        }
    }
}
