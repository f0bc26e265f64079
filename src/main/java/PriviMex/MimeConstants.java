package PriviMex;

/**
 * MIME line ends.
 */
final class MimeConstants {
    public static final String LINE_BREAK = "\r\n";
    /** Ends the last line of a part before its closing delimiter. */
    public static final String PART_END = "\r\n";

    private MimeConstants() {
    }
}
