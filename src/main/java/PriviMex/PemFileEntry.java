package PriviMex;

/**
 * A PEM file that holds one certificate and its private key.
 */
class PemFileEntry {
    public CertificateInfo certificate;
    public KeyInfo key;
}
