package PriviMex;

/**
 * Receives the signed content that a verifier finds; last marks its final piece.
 */
public interface ContentOutput {
    void write(byte[] data, int offset, int length, boolean last);
}
