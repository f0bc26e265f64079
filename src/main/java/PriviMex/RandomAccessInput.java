/*
 * Gives one seek-and-read interface over either an open file or a byte array, chosen by the
 * constructor used, and every method branches on whether file is null. For a file,
 * RandomAccessFile keeps the pointer. For an array, position is tracked here and reads copy bytes
 * from it.
 */
package PriviMex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Input that can be read from any position: a file or bytes in memory.
 */
class RandomAccessInput {
    private final RandomAccessFile file;
    private final byte[] bytes;
    private long position = 0;

    public RandomAccessInput(File path) throws IOException {
        file = new RandomAccessFile(path, "r");
        bytes = null;
    }

    public RandomAccessInput(byte[] data) throws IOException {
        file = null;
        bytes = data;
    }

    public long length() throws IOException {
        return file != null ? file.length() : bytes.length;
    }

    public long getPosition() throws IOException {
        return file != null ? file.getFilePointer() : position;
    }

    public void seek(long pos) throws IOException {
        if (file != null)
            file.seek(pos);
        else
            position = pos;
    }

    /** Reads up to len bytes; -1 at the end. */
    public int read(byte[] buffer, int offset, int len) throws IOException {
        if (file != null)
            return file.read(buffer, offset, len);
        // This is the number of bytes left after position, and it is negative after a seek past
        // the end. For example, 10 bytes at position 12 give -2, so the read returns -1.
        int n = (int) Math.min(len, bytes.length - position);
        if (n <= 0)
            return len == 0 ? 0 : -1;
        System.arraycopy(bytes, (int) position, buffer, offset, n);
        position += n;
        return n;
    }

    /** The next byte, or -1 at the end. */
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
    }

    /**
     * Byte-array input holds nothing to release.
     */
    public void close() throws IOException {
        if (file != null)
            file.close();
    }
}
