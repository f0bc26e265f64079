package PriviMex;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * Signs a digest with a private key.
 */
final class SignatureEngine {
    private SignatureEngine() {
    }

    /**
     * RSA PKCS#1 v1.5 (the digest in its DigestInfo), RSASSA-PSS when pss is set (a negative salt
     * length is the digest's length), or ECDSA when ec is set. A signature is over a digest
     * whether or not the content is detached, so detached changes nothing here.
     */
    public static byte[] sign(Object key, byte[] digest, String hash, boolean pss, String mgfHash, int saltLength, boolean ec, boolean detached) {
        try {
            return CryptoFactory.sign((PrivateKey) key, digest, hash, pss && !ec, mgfHash, saltLength, true);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(220, "Unable to sign: " + e.getMessage(), e);
        }
    }
}
