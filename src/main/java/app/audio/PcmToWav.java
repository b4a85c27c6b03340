/*
 * Merges a list of raw PCM files into one WAV file. It first sums the input sizes and fills a
 * WavHeader from that total and the given sample rate and channel count. It then writes the
 * header's 44 bytes and appends each input's bytes in list order. Any header or I/O failure makes
 * it return false and leaves the inputs on disk. On success, deleteFiles removes every input. An
 * output file that already exists is deleted before writing.
 */
package app.audio;

import app.support.util.FileLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Concatenates raw PCM files behind one 44-byte WAV header. The header states 16-bit samples at
 * the sample rate and channel count the inputs were recorded with.
 */
public class PcmToWav {

    //合并pcm文件
    public static boolean mergePcmToWav(List<String> inFileNames, String outFileName, int sampleRate, int numChannels) {
        // list里面存放想要合并的文件
        File[] files = new File[inFileNames.size()];
        // Sum of File.length() over the inputs. A name that does not exist adds 0, because
        // File.length returns 0 for a missing file.
        int pcmLength = 0;
        for (int i = 0; i < inFileNames.size(); i++) {
            String strName = inFileNames.get(i);
            files[i] = new File(strName);
            pcmLength += (int) files[i].length();
        }
        WavHeader header = new WavHeader();
        // chunkSize counts every byte after the RIFF tag and its size field, which is 36 header
        // bytes plus the data. For example, 64000 bytes of PCM gives 64036.
        header.chunkSize = pcmLength + 36;
        header.subchunk1Size = 16;  // PCM为16
        header.bitsPerSample = 16;  //采样精度与位深一致
        header.numChannels = (short) numChannels;  //单通道为1，立体声为2
        header.audioFormat = 1;  //只有1能播放
        header.sampleRate = sampleRate;  //采样率
        // Mono at 16 bits is 1 * 16 / 8 = 2 bytes per frame, so 16000 Hz gives byteRate = 16000 *
        // 2 = 32000.
        header.blockAlign = (short) (header.numChannels * header.bitsPerSample / 8);
        header.byteRate = header.sampleRate * header.blockAlign;
        header.dataSize = pcmLength;  //实际pcm大小

        byte[] headerArr = null;
        try {
            headerArr = header.toBytes();
        } catch (IOException e1) {
            FileLogger.logError("PcmToWav ex1:" + e1.getMessage());
            return false;
        }
        // The canonical layout is 4+4+4+4+4+2+2+4+4+2+2+4+4 = 44 bytes. Any other length means the
        // header layout changed, so nothing is written.
        if (headerArr.length != 44) {
            return false;
        }
        File outFile = new File(outFileName);
        if (outFile.exists())
            outFile.delete();
        try {
            byte[] buffer = new byte[1024 * 4];
            int length;

            try (OutputStream output = new BufferedOutputStream(             //往wav输出文件中写入头和合并的pcm数据
                    new FileOutputStream(outFileName))) {
                output.write(headerArr, 0, headerArr.length);        //写入sizeof(WavHead)个字节到wav中，也就是wav的头
                // Inputs are copied in list order, so the merged audio plays in that order. The
                // same 4 KB buffer is reused for every file.
                for (int i = 0; i < files.length; i++) {
                    try (InputStream input = new BufferedInputStream(        //读取pcm文件，并将读取的数据写入wav中
                            new FileInputStream(files[i]))) {
                        // Only the count returned by read is written, so a short final read never
                        // copies bytes left over from an earlier, fuller read.
                        while ((length = input.read(buffer)) != -1) {
                            output.write(buffer, 0, length);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            FileLogger.logError("PcmToWav ex2:" + e.getMessage());
            return false;
        } catch (IOException e) {
            FileLogger.logError("PcmToWav ex3:" + e.getMessage());
            return false;
        }

        // Reached only after the output stream closed without error, because every failure path
        // returns earlier.
        deleteFiles(inFileNames);
        return true;
    }  //合成wav文件

    /**
     * Deletes each named file that still exists. The result of delete is ignored, so a file that
     * cannot be removed is left silently.
     */
    private static void deleteFiles(List<String> inFileNames) { //删除已合并的pcm文件
        for (int i = 0; i < inFileNames.size(); i++) {
            String strName = inFileNames.get(i);
            File file = new File(strName);
            if (file.exists())
                file.delete();
        }
    }
}
