package PriviMex;

/**
 * Receives the text that a component writes.
 */
public interface OutputSink {
    /** What the sink is, for the log. */
    String describe();

    void write(int channel, String text);
}
