package PriviMex;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * A parsed X.509 certificate.
 */
class CertificateData {
    public final X509Certificate certificate;
    /** The store that holds the certificate and the alias there, where it came from one. */
    CertStore store;
    String alias;

    public CertificateData(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public String getSubject() {
        return certificate.getSubjectX500Principal().getName();
    }

    public byte[] getEncoded() {
        try {
            return certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            throw new CryptoException(CertificateLoader.ERROR_DATA, e.getMessage(), e);
        }
    }
}
