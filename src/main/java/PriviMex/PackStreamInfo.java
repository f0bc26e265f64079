package PriviMex;

/**
 * A packed stream: where it starts in the archive, its size and its CRC.
 */
class PackStreamInfo {
    public long offset;
    public long size;
    public int crc;
}
