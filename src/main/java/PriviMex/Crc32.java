package PriviMex;

import java.util.zip.CRC32;

/**
 * The CRC-32 of data, as an int.
 */
class Crc32 {
    private final CRC32 crc = new CRC32();

    public void update(byte[] data, int offset, int length) {
        crc.update(data, offset, length);
    }

    public int getValue() {
        return (int) crc.getValue();
    }
}
