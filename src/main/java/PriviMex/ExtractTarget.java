package PriviMex;

/**
 * Receives the unpacked data of a folder.
 */
interface ExtractTarget {
    void write(byte[] data, int offset, int length);
}
