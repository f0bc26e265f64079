/*
 * Holds an RSA public key as the raw bytes of its modulus and exponent and builds a JDK PublicKey
 * from them through the RSA KeyFactory.
 */
package PriviMex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * An RSA public key by its numbers' bytes.
 */
class RsaPublicKey {
    public byte[] modulus = Constants.EMPTY;
    public byte[] exponent = Constants.EMPTY;

    PublicKey toPublicKey() throws Exception {
        // Signum 1 reads each array as unsigned, so a first byte of 0x80 or more still gives a
        // positive number.
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent)));
    }
}
