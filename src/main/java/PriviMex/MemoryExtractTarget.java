/*
 * Collects unpacked bytes in a growing in-memory buffer kept under a name; toByteArray returns a
 * new array of everything written so far.
 */
package PriviMex;

import java.io.ByteArrayOutputStream;

/**
 * Keeps the unpacked data of a folder in memory.
 */
class MemoryExtractTarget implements ExtractTarget {
    public final String name;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public MemoryExtractTarget(String name) {
        this.name = name;
    }

    public void write(byte[] bytes, int offset, int length) {
        data.write(bytes, offset, length);
    }

    public byte[] toByteArray() {
        return data.toByteArray();
    }
}
