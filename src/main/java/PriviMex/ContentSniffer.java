package PriviMex;

/**
 * Tells what input is: a MIME header block, or base64 text.
 */
final class ContentSniffer {
    private ContentSniffer() {
    }

    /**
     * Whether the data starts with header fields ("Name: value" lines, folded lines after the
     * first) up to the blank line; when complete is false the block may still go on, and its last
     * line may be a field name not yet ended.
     */
    public static boolean isHeaderBlock(byte[] data, boolean complete) {
        String text = Utils.decodeAscii(data);
        int end = text.indexOf("\r\n\r\n");
        String[] lines = (end >= 0 ? text.substring(0, end) : text).split("\r\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            boolean open = end < 0 && !complete && i == lines.length - 1;
            if (i > 0 && (line.startsWith(" ") || line.startsWith("\t")))
                continue;
            int colon = line.indexOf(':');
            String name = colon >= 0 ? line.substring(0, colon) : line;
            if (!name.matches("[!-9;-~]+") || (colon < 0 && !open))
                return open && line.isEmpty() && i > 0;
        }
        return true;
    }

    /** Whether the bytes are base64 text (the alphabet, padding and white space). */
    public static boolean isBase64(byte[] data, int offset, int length) {
        for (int i = offset; i < offset + Math.min(length, 5000); i++) {
            int c = data[i] & 0xFF;
            if (!(Character.isLetterOrDigit(c) && c < 128) && "+/=\r\n\t ".indexOf(c) < 0)
                return false;
        }
        return length > 0;
    }
}
