package PriviMex;

/**
 * The log of the database commands: a LogSink that takes a prefix, a category and a kind.
 */
public interface SqlLogger extends LogSink {
    default void log(int level, String prefix, String message, String category, String kind) {
        if (isEnabled() && level <= getLevel())
            write(level, prefix + message, category.trim() + "|" + kind);
    }
}
