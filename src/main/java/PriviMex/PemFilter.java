package PriviMex;

import java.nio.charset.StandardCharsets;

/**
 * Removes PEM armour from input that arrives in chunks: the BEGIN and END lines and any header
 * lines go, the base64 body is passed on. Input that does not start with "-----BEGIN" is passed
 * on as it is.
 */
class PemFilter {
    private static final byte[] BEGIN = "-----BEGIN".getBytes(StandardCharsets.US_ASCII);
    private static final int UNDECIDED = 0, PLAIN = 1, BODY = 2, DONE = 3;
    private int state = UNDECIDED;
    private boolean flushing = false;
    private final ByteBuilder held = new ByteBuilder();
    private byte[] out = Constants.EMPTY;

    /**
     * Takes a chunk. Returns false when the input passes as it is; true when getData, getOffset
     * and getLength give what passes instead (possibly nothing yet).
     */
    public boolean filter(byte[] data, int offset, int length) {
        if (state == PLAIN)
            return false;
        held.append(data, offset, offset + length);
        out = Constants.EMPTY;
        if (state == UNDECIDED) {
            byte[] start = held.toByteArray();
            int p = 0;
            while (p < start.length && Character.isWhitespace(start[p]))
                p++;
            if (start.length - p < BEGIN.length && !flushing)
                return true;
            state = ByteBuilder.find(start, BEGIN) == p ? BODY : PLAIN;
            if (state == PLAIN) {
                out = start;
                held.clear();
                return true;
            }
        }
        if (state == BODY) {
            byte[] text = held.toByteArray();
            ByteBuilder body = new ByteBuilder();
            int lineStart = 0;
            for (int i = 0; i <= text.length && state == BODY; i++) {
                if (i < text.length ? text[i] != '\n' : !flushing)
                    continue;
                String line = new String(text, lineStart, i - lineStart, StandardCharsets.US_ASCII).trim();
                if (line.startsWith("-----END"))
                    state = DONE;
                else if (!line.startsWith("-----") && line.indexOf(':') < 0)
                    body.append(line);
                lineStart = Math.min(i + 1, text.length);
            }
            held.clear();
            if (state == BODY)
                held.append(text, lineStart, text.length);
            out = body.toByteArray();
        }
        if (state == DONE)
            held.clear();
        return true;
    }

    public byte[] getData() {
        return out;
    }

    public int getOffset() {
        return 0;
    }

    public int getLength() {
        return out.length;
    }

    public boolean isPem() {
        return state >= BODY;
    }

    /** What is still held back, to be given to filter once more, or null. */
    public byte[] flush() {
        flushing = true;
        return held.length() > 0 ? held.toByteArray() : null;
    }
}
