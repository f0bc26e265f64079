package PriviMex;

import java.util.Vector;

/**
 * Certificates without keys: a PKCS#7 bundle or a PEM file of several certificates.
 */
class DerCertStore {
    public final Vector certificates = new Vector();
    public CertificateInfo selectedCertificate;
}
