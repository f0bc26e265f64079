package PriviMex;

import java.security.MessageDigest;

/**
 * A running message digest; finish computes its value.
 */
class DigestEngine {
    private final MessageDigest digest;
    byte[] value = Constants.EMPTY;

    DigestEngine(MessageDigest digest) {
        this.digest = digest;
    }

    /** Adds data; the output arguments are not used, as a digest writes nothing until finish. */
    public void update(byte[] data, int offset, int length, byte[] out, int outOffset) {
        digest.update(data, offset, length);
    }

    public void finish(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
        value = digest.digest();
    }
}
