package PriviMex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads size bytes of a RandomAccessInput from offset on; a failed read is an ArchiveException.
 */
class LimitedInputStream extends InputStream {
    private final RandomAccessInput input;
    private final long offset;
    private final long size;
    private long read = 0;

    public LimitedInputStream(RandomAccessInput input, long offset, long size) {
        this.input = input;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public int read() {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
    }

    /** Reads until len bytes are read or the limit or the input's end is reached. */
    @Override
    public int read(byte[] buffer, int off, int len) {
        int total = 0;
        try {
            while (total < len && read < size) {
                input.seek(offset + read);
                int n = input.read(buffer, off + total, (int) Math.min(len - total, size - read));
                if (n <= 0)
                    break;
                total += n;
                read += n;
            }
        } catch (IOException e) {
            throw new ArchiveException(e);
        }
        return total == 0 && len > 0 ? -1 : total;
    }
}
