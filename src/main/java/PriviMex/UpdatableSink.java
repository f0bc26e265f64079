package PriviMex;

/**
 * Receives content in pieces.
 */
interface UpdatableSink {
    void update(byte[] buffer, int offset, int length);
}
