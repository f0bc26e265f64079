package PriviMex;

import java.io.InputStream;
import java.security.DigestInputStream;

/**
 * Passes its source through and captures the digest of what was read, for a hash algorithm
 * numbered as SmimeSigningStream numbers them (4 is SHA-256).
 */
class CapturingInputStream extends DigestInputStream {
    public CapturingInputStream(InputStream source, int hashAlgorithm) {
        super(source, HashUtil.create(OidNames.hashNameOf(SmimeSigningStream.createDigestAlgorithm(hashAlgorithm).algorithm.value)));
    }

    /** The digest of all that was read. */
    public byte[] getCapturedData() {
        return getMessageDigest().digest();
    }
}
