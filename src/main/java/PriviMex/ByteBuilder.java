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

    /** Replaces the content with data. */
    public void load(byte[] data) {
        set(data, data.length);
    }

    /** A copy of the bytes from start to end. */
    public byte[] range(int start, int end) {
        return Arrays.copyOfRange(buf, start, end);
    }

    public int indexOf(byte[] pattern) {
        return find(toByteArray(), pattern);
    }

    /** The first position of pattern in data, or -1. */
    public static int find(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /** Replaces every occurrence of from by to. */
    public void replaceAll(byte[] from, byte[] to) {
        byte[] data = toByteArray();
        clear();
        int i = 0;
        while (i < data.length) {
            int at = find(Arrays.copyOfRange(data, i, data.length), from);
            if (at < 0)
                break;
            append(data, i, i + at);
            append(to);
            i += at + from.length;
        }
        append(data, i, data.length);
    }
}
