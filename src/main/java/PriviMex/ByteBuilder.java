package PriviMex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte array. Ranges are given as a start and an END index.
 */
class ByteBuilder {
    private byte[] buf;
    private int count = 0;

    public ByteBuilder() {
        buf = new byte[64];
    }

    private void ensure(int extra) {
        if (count + extra > buf.length)
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + extra));
    }

    public void write(byte b) {
        ensure(1);
        buf[count++] = b;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buf, count);
    }

    public byte[] getBytes() {
        return toByteArray();
    }

    public int length() {
        return count;
    }

    public void clear() {
        count = 0;
    }

    /** Appends data[start..end). */
    public void append(byte[] data, int start, int end) {
        ensure(end - start);
        System.arraycopy(data, start, buf, count, end - start);
        count += end - start;
    }

    public void append(byte[] data) {
        append(data, 0, data.length);
    }

    public void append(String text) {
        append(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Replaces the content with the first len bytes of data. */
    public void set(byte[] data, int len) {
        clear();
        append(data, 0, len);
    }

    /** Removes the bytes from start to end. */
    public void remove(int start, int end) {
        System.arraycopy(buf, end, buf, start, count - end);
        count -= end - start;
    }
}
