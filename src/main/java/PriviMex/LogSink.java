package PriviMex;

/**
 * Receives the library's log messages at or below its level.
 */
public interface LogSink {
    int getLevel();

    boolean isEnabled();

    void write(int level, String message, String context);
}
