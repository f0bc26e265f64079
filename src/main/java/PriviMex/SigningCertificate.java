package PriviMex;

/**
 * A certificate that SmimeSigningStream signs with, and its private key.
 */
interface SigningCertificate {
    byte[] getEncoded();

    String getIssuerName();

    /** The serial number in hex. */
    String getSerialNumber();

    /** The key's type as KeyInfo numbers it: 1 RSA, 2 DSA, 3 EC; 0 without a key. */
    int getKeyType();

    /** The subject key identifier, or no bytes. */
    byte[] getSubjectKeyIdentifier();

    /** The certificate's chain from its store, its own first; null when it has none. */
    SigningCertificate[] getChain();

    java.security.PrivateKey getPrivateKey();
}
