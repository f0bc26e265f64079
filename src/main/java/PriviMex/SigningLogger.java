package PriviMex;

/**
 * The signer's log: a LogSink that also takes a message with a tag such as "SIGN".
 */
public interface SigningLogger extends LogSink {
    void log(int level, String message, String tag);
}
