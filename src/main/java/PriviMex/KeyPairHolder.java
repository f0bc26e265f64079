/*
 * Abstract holder for a Java private and public key pair and its size, which subclasses fill in.
 * It also has a helper that creates a KeyFactory for a key type.
 */
package PriviMex;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

abstract class KeyPairHolder {
    protected PrivateKey privateKey = null;
    protected PublicKey publicKey = null;
    protected int keySize = 0;

    public abstract int getKeyType();

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public int getKeySize() {
        return keySize;
    }

    protected static KeyFactory getKeyFactory(String type, String providerName)
            throws Exception {
        // In FIPS mode the BCFIPS provider replaces whatever provider was requested.
        if (CryptoConstants.FIPS_MODE) {
            providerName = "BCFIPS";
        }
        // A null or empty provider name falls back to the platform's default provider lookup.
        if ((providerName != null) && (providerName.length() > 0)) {
            return KeyFactory.getInstance(type, providerName);
        }
        return KeyFactory.getInstance(type);
    }
}
