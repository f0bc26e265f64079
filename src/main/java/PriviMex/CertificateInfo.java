/*
 * Wraps CertificateData as a SigningCertificate. The issuer name, serial number and subject key
 * identifier come from the X.509 certificate. The key comes from the entry's own KeyInfo or,
 * failing that, from its store's KeyInfo. A chain is read from the store by alias, and each member
 * is wrapped anew with no key and no store, so chain members return no private key.
 */
package PriviMex;

/**
 * A certificate as the holder gives it: its data and, where one was loaded, its key (for a
 * store's certificate, the store's key). It is what a SmimeSigningStream signs with.
 */
class CertificateInfo implements SigningCertificate {
    public final CertificateData data;
    public KeyInfo key;

    public CertificateInfo(CertificateData data) {
        this.data = data;
    }

    public byte[] getEncoded() {
        return data.getEncoded();
    }

    private KeyInfo keyPair() {
        // Own key first, then the store's key; null when neither exists, which getKeyType turns
        // into 0 and getPrivateKey into null.
        return key != null ? key : data.store != null ? data.store.key : null;
    }

    public String getIssuerName() {
        return data.certificate.getIssuerX500Principal().getName();
    }

    public String getSerialNumber() {
        // Upper-case hex with no padding, e.g. serial 255 gives "FF" and serial 4096 gives "1000".
        return data.certificate.getSerialNumber().toString(16).toUpperCase();
    }

    public int getKeyType() {
        return keyPair() == null ? 0 : keyPair().getKeyType();
    }

    public byte[] getSubjectKeyIdentifier() {
        return new Certificate(getEncoded()).getSubjectKeyId();
    }

    public SigningCertificate[] getChain() {
        try {
            java.security.cert.Certificate[] chain = data.store == null ? null : data.store.getChain(data.alias);
            // Null both when the certificate has no store and when the store holds no chain for
            // the alias.
            if (chain == null)
                return null;
            SigningCertificate[] result = new SigningCertificate[chain.length];
            for (int i = 0; i < chain.length; i++)
                result[i] = new CertificateInfo(new CertificateData((java.security.cert.X509Certificate) chain[i]));
            return result;
        } catch (Exception e) {
            // Any failure, including a chain member that is not an X509Certificate, is rethrown
            // with ERROR_DATA.
            throw new CryptoException(CertificateLoader.ERROR_DATA, "Cannot read the chain: " + e.getMessage(), e);
        }
    }

    public java.security.PrivateKey getPrivateKey() {
        return keyPair() == null ? null : keyPair().getPrivateKey();
    }
}
