package PriviMex;

/**
 * A part whose checksum is computed, then read.
 */
interface Checksummable {
    void compute() throws RuntimeException;

    long getChecksum();
}
