package PriviMex;

import java.util.Arrays;

/**
 * A growable byte array.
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
}
