package PriviMex;

import java.text.MessageFormat;

/**
 * A component that encrypts with a named algorithm and logs to its tracer.
 */
abstract class CryptoComponent extends StatefulComponent {
    protected static final byte[] EMPTY_BYTES = CryptoConstants.EMPTY_BYTES;
    protected final Algorithm algorithm = new Algorithm();
    private LogSink tracer;

    protected CryptoComponent(Object owner, Object lock) {
        super(owner, lock);
    }

    public void setTracer(LogSink tracer) {
        this.tracer = tracer;
    }

    public LogSink getTracer() {
        return tracer;
    }

    protected void log(String message) {
        write(1, message);
    }

    protected void logDetail(String message) {
        write(3, message);
    }

    private void write(int level, String message) {
        if (tracer != null && tracer.isEnabled() && level <= tracer.getLevel())
            tracer.write(level, message, getClass().getSimpleName());
    }

    protected static String format(String pattern, Object... args) {
        return MessageFormat.format(pattern, args);
    }

    protected boolean isAes() {
        return matchesPrefix(algorithm.getName(), "AES");
    }

    /** An authenticated (GCM) mode, named as in "AES-GCM" or "AES256-GCM". */
    protected boolean isAuthenticated() {
        return algorithm.getName() != null && algorithm.getName().toUpperCase().contains("GCM");
    }

    /** Whether the name, up to any '-' or '/', is the given one, e.g. "AES256-GCM" is AES256. */
    protected static boolean matchesName(String name, String expected) {
        return name != null && name.split("[-/]")[0].equalsIgnoreCase(expected);
    }

    protected static boolean matchesPrefix(String name, String prefix) {
        return name != null && name.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** Drops the first count bytes of the buffer. */
    protected static void consume(ByteBuilder buffer, int count) {
        buffer.remove(0, count);
    }

    public abstract void encryptString(String str);

    public abstract void finish();

    /** The algorithm's name. */
    static class Algorithm {
        private String name;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
