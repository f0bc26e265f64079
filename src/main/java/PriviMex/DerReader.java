package PriviMex;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Reads DER (and BER indefinite-length) elements one after another; data that ends inside an
 * element is CodedException 447. Also writes the DER header of an element.
 */
class DerReader {
    private final byte[] data;
    private int pos;
    private final int end;
    private int tag;
    private int headerLength;
    private int length;
    private boolean indefinite;

    public DerReader(byte[] data) {
        this(data, 0, data.length);
    }

    public DerReader(byte[] data, int offset, int end) {
        this.data = data;
        this.pos = offset;
        this.end = end;
    }

    public int getTag() {
        return tag;
    }

    public int getHeaderLength() {
        return headerLength;
    }

    /** The content length; for an indefinite length, up to its end-of-contents octets. */
    public int getLength() {
        return length;
    }

    public int position() {
        return pos;
    }

    public boolean hasMore() {
        return pos < end;
    }

    /** The tag of the next element, or -1 at the end. */
    public int peekTag() {
        return pos < end ? data[pos] & 0xFF : -1;
    }

    /** Reads the next element's tag and length and moves to its content. */
    public void readHeader() {
        int start = pos;
        need(start + 2);
        tag = data[pos++] & 0xFF;
        int first = data[pos++] & 0xFF;
        indefinite = first == 0x80;
        if (first < 0x80 || indefinite) {
            length = indefinite ? 0 : first;
        } else {
            need(pos + (first & 0x7F));
            length = 0;
            for (int i = 0; i < (first & 0x7F); i++)
                length = (length << 8) | (data[pos++] & 0xFF);
        }
        headerLength = pos - start;
        if (indefinite) {
            int p = pos;
            while (need(p + 2) && !(data[p] == 0 && data[p + 1] == 0))
                p = skip(p);
            length = p - pos;
        }
        need(pos + length + (indefinite ? 2 : 0));
    }

    private boolean need(int upTo) {
        if (upTo > end)
            throw new CodedException(447, "Missing data.");
        return true;
    }

    /** The position after the element that starts at p. */
    private int skip(int p) {
        DerReader r = new DerReader(data, p, end);
        r.readHeader();
        return r.pos + r.length + (r.indefinite ? 2 : 0);
    }

    /** Moves into the content of the next (constructed) element. */
    public void enterSequence() {
        readHeader();
    }

    /** Reads the next element and returns its content. */
    public byte[] readElement() {
        readHeader();
        byte[] content = Arrays.copyOfRange(data, pos, pos + length);
        pos += length + (indefinite ? 2 : 0);
        return content;
    }

    public byte[] slice(int from, int to) {
        return Arrays.copyOfRange(data, from, to);
    }

    public String readOid() {
        return oidToString(readElement());
    }

    /** The total length of the element at the start of data, or -1 when it has not all arrived. */
    public static int elementLength(byte[] data, int offset) {
        try {
            return new DerReader(data, offset, data.length).skip(offset) - offset;
        } catch (CodedException incomplete) {
            return -1;
        }
    }

    /** The DER encoding of an element: tag, definite length, content. */
    public static byte[] wrap(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int len = content.length;
        if (len < 0x80) {
            out.write(len);
        } else {
            byte[] l = BigInteger.valueOf(len).toByteArray();
            int skip = l[0] == 0 ? 1 : 0;
            out.write(0x80 | (l.length - skip));
            out.write(l, skip, l.length - skip);
        }
        out.writeBytes(content);
        return out.toByteArray();
    }

    public static String oidToString(byte[] content) {
        StringBuilder sb = new StringBuilder();
        BigInteger v = BigInteger.ZERO;
        for (int i = 0; i < content.length; i++) {
            v = v.shiftLeft(7).or(BigInteger.valueOf(content[i] & 0x7F));
            if ((content[i] & 0x80) != 0)
                continue;
            if (sb.length() == 0) {
                int first = v.min(BigInteger.valueOf(80)).intValue() / 40;
                sb.append(first).append('.').append(v.subtract(BigInteger.valueOf(first * 40L)));
            } else {
                sb.append('.').append(v);
            }
            v = BigInteger.ZERO;
        }
        return sb.toString();
    }

    public static byte[] oidToBytes(String oid) {
        String[] parts = oid.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i < parts.length; i++) {
            BigInteger v = new BigInteger(parts[i]);
            if (i == 1)
                v = v.add(BigInteger.valueOf(Long.parseLong(parts[0]) * 40));
            int groups = Math.max(1, (v.bitLength() + 6) / 7);
            for (int g = groups - 1; g >= 0; g--)
                out.write(v.shiftRight(7 * g).intValue() & 0x7F | (g > 0 ? 0x80 : 0));
        }
        return out.toByteArray();
    }
}
