package app.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Single shared recorder. It writes PCM segments to files and merges them into one WAV file when
 * recording stops.
 */
public class AudioRecorder {

    private static AudioRecorder instance;
    private Context context;

    private String outputName;  // 输出名称
    private int durationSeconds; // 录音时长
    private int bufferSize = 0;
    private AudioRecord recorder;   // 录音对象
    private volatile RecordState state = RecordState.STATUS_NO_READY;    // 录音状态对象
    private Timer timer; // 定时器，用于规定时长

    private List<String> segments = new ArrayList<>();

    private ExecutorService executor = Executors.newScheduledThreadPool(3);
    private Future<?> loopTask; // the running record loop, waited for by stopRecording and reset

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public enum RecordState {
        STATUS_NO_READY,    // 无状态，录音器未就绪
        STATUS_READY,   // 就绪状态
        STATUS_START,   // 开始录音
        STATUS_PAUSE,   // 暂停录音
        STATUS_STOP // 录音结束
    }

    /**
     * 获取录音状态
     *
     * @return 录音状态
     */
    public RecordState getState() {
        return state;
    }

    /**
     *  准备录音
     *  @param channelConfig：通道
     *  @param format：录音格式
     */
    public void prepare(Context context, String outputName, int seconds,
                        int audioSource, int sampleRate, int channelConfig, int format) {
        this.context = context.getApplicationContext();
        // Each read fills one buffer of the minimum size the platform reports for these
        // parameters.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, format);
        recorder = new AudioRecord(audioSource, sampleRate, channelConfig, format, bufferSize);
        this.outputName = outputName;
        durationSeconds = seconds;
        state = RecordState.STATUS_READY;
    }

    /**
     * Defaults are microphone, 16000 Hz, mono and 16-bit PCM, which is 32000 bytes of audio per
     * second.
     */
    public void prepare(Context context, String outputName, int seconds) {
        prepare(context, outputName, seconds,
                MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    public void reset() {
        // A running loop is ended and waited for first, so it neither adds to the next recording
        // nor reads from a released recorder.
        state = RecordState.STATUS_NO_READY;
        awaitLoop();
        segments.clear();
        outputName = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        state = RecordState.STATUS_NO_READY;
    }

    /**
     * Waits for the running record loop, if any, to end; its own failure leaves what it wrote.
     */
    private void awaitLoop() {
        if (loopTask != null) {
            try {
                loopTask.get();
            } catch (Exception e) {
                // nothing more to wait for
            }
        }
    }

    /**
     * 开始录音
     */
    public void startRecording(final AudioSink sink) {
        // prepare() must be called first, and a second call while recording throws. Starting again
        // from PAUSE is allowed and opens a new segment.
        if (state == RecordState.STATUS_NO_READY || TextUtils.isEmpty(outputName)) {
            throw new IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~");
        }
        if (state == RecordState.STATUS_START) {
            throw new IllegalStateException("正在录音");
        }
        // START is set here, on the caller's thread, so a second start throws and a stop right
        // after this call is seen by the loop. The segment name is chosen from the state before.
        final RecordState from = state;
        state = RecordState.STATUS_START;
        //开始录音
        recorder.startRecording();
        loopTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                recordLoop(sink, from);
            }
        });
    }

    private void recordLoop(final AudioSink sink, RecordState from) {
        byte[] data = new byte[bufferSize];
        FileOutputStream fos = null;
        try {
            // The first segment uses the output name. After a pause, each new segment gets the
            // current segment count appended, for example "rec", then "rec1", then "rec2".
            String name = outputName;
            if (from == RecordState.STATUS_PAUSE) {
                name += segments.size();
            }
            segments.add(name);
            File tempFile = new File(AudioFileUtil.getPcmPath(context, name));
            if (tempFile.exists()) {
                tempFile.delete();
            }
            fos = new FileOutputStream(tempFile);
        } catch (IllegalStateException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (FileNotFoundException e) {
        }
        // The timer is created once per recording, not once per segment, so resuming does not
        // restart the limit. For example, 60 seconds schedules stopRecording after 60000 ms.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer = null;
                    try {
                        stopRecording();
                    } catch (Exception e) {
                        // ignore
                    }
                    if (sink != null) {
                        sink.finish();
                    }
                }
            }, durationSeconds * 1000);
        }
        // The loop ends only when another thread changes the state, for example when stopRecording
        // sets STOP.
        while (state == AudioRecorder.RecordState.STATUS_START) {
            int read = recorder.read(data, 0, bufferSize);
            if (read > 0) {
                // If the file could not be opened, nothing is written, not even to the sink.
                if (fos != null) {
                    try {
                        fos.write(data, 0, read);
                        if (sink != null) {
                            sink.write(data, 0, read);
                        }
                    } catch (IOException e) {
                        System.out.println("aduio" + " " + "AudioRecorder" + e.getMessage());
                    }
                }
            }
        }
        if (fos != null) {
            try {
                fos.close();// 关闭写入流
            } catch (IOException e) {
                System.out.println("aduio " + " " + "AudioRecorder" + e.getMessage());
            }
        }
    }


    /**
     * 停止录音
     */
    public void stopRecording() {
        // The time limit is cancelled first, so a manual stop and the timer do not both finish the
        // same recording.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (state == RecordState.STATUS_NO_READY || state == RecordState.STATUS_READY) {
            throw new IllegalStateException("录音尚未开始");
        }
        recorder.stop();
        state = RecordState.STATUS_STOP;
        // The loop closes its segment file before the segments are merged and the recorder is
        // released.
        awaitLoop();
        // A stop right after the start can come before the loop made its timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        finishRecording();
    }

    /**
     * 结束录音 保存最终的wave文件
     */
    public void finishRecording() {
        // Merges the segment files in recording order into the WAV file named after outputName. It
        // then releases the recorder and returns to NO_READY, so prepare() is needed again before
        // the next recording.
        try {
            if (segments.size() > 0) {
                List<String> paths = new ArrayList<>();
                for (String s : segments) {
                    paths.add(AudioFileUtil.getPcmPath(context, s));
                }
                segments.clear();
                // 生成最终音频文件(wave)
                System.out.println("audiotest" + "  " + "aaaaa");
                PcmToWav.mergePcmToWav(paths, AudioFileUtil.getWavPath(context, outputName),
                        recorder.getSampleRate(), recorder.getChannelCount());
                System.out.println("audiotest" + "  " + "bbbbb");
            }
        } catch (IllegalStateException e) {
            throw new IllegalStateException(e.getMessage());
        }

        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        state = RecordState.STATUS_NO_READY;
    }
}
