package app.audio;

/**
 * Audio data sink.
 */
public interface AudioSink {
    /**
     * Writes data to the audio sink.
     *
     * @param data Data to write.
     */
    void write(byte[] data, int offset, int length);

    /**
     * Finishes using the sink.
     */
    void finish();
}
