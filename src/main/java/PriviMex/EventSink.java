/*
 * Callback interface extending BaseEventSink, with handlers for log messages and for events that
 * carry file details, text, numbers, binary blocks, flags or names.
 */
package PriviMex;

public interface EventSink extends BaseEventSink {
    void logEvent(String name, int severity, String message);

    void onFileEvent(String name, String type, boolean isDir, long size, String hash);

    void onTextEvent(int type, String text);

    void onNumberEvent(int number);

    void onBinaryEvent(int num, long handle, int size, byte[] data);

    void onFlagEvent(int type);

    void onNamedEvent(int type, String name);
}
