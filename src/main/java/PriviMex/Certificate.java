package PriviMex;

import java.security.cert.X509Certificate;

/**
 * The verifier's view of a certificate. Bytes that hold a key store rather than one certificate
 * give store type "*"; loadFromStore then takes the matching certificate from that store.
 */
class Certificate {
    private byte[] encoded;
    private X509Certificate x509;
    private final String storeType;
    private final String storePassword;

    public Certificate(byte[] data) {
        this(data, "");
    }

    public Certificate(byte[] data, String storePassword) {
        this.storePassword = storePassword;
        String type = "";
        try {
            set(Utils.toChainCertificate(data));
        } catch (Exception notOneCertificate) {
            encoded = data;
            type = "*";
        }
        storeType = type;
    }

    private void set(X509Certificate cert) throws Exception {
        x509 = cert;
        encoded = cert.getEncoded();
    }

    public String getStoreType() {
        return storeType;
    }

    public byte[] getEncoded() {
        return encoded;
    }

    public byte[] getCertificateData() {
        return encoded;
    }

    /** The base64 of the encoded certificate. */
    public byte[] getEncodedText() {
        return Utils.base64Encode(encoded);
    }

    /** The issuer as CertUtil.nameToString writes it; "" for a store. */
    public String getIssuer() {
        if (x509 == null)
            return "";
        CertificateStructure cert = new CertificateStructure();
        cert.decode(encoded);
        return CertUtil.nameToString(cert.tbsCertificate.issuer.name);
    }

    public String getSubject() {
        return x509.getSubjectX500Principal().getName();
    }

    /** The serial number in upper-case hex; "" for a store. */
    public String getSerialNumber() {
        return x509 == null ? "" : x509.getSerialNumber().toString(16).toUpperCase();
    }

    /** The subject key identifier extension's value, or no bytes. */
    public byte[] getSubjectKeyId() {
        byte[] ext = x509 == null ? null : x509.getExtensionValue("2.5.29.14");
        if (ext == null)
            return Constants.EMPTY;
        OctetString outer = new OctetString(), keyId = new OctetString();
        outer.decode(ext);
        keyId.decode(outer.content);
        return keyId.content;
    }

    /** Takes the certificate of the given issuer and serial number from the store. */
    public void loadFromStore(String issuer, String serialNumber) throws Exception {
        CertificateHolder holder = new CertificateHolder();
        holder.loadWithPassword(encoded, storePassword);
        for (Object item : holder.listCertificates()) {
            Certificate cert = new Certificate(((CertificateInfo) item).getEncoded());
            if (CertUtil.normalizeDn(cert.getIssuer()).equals(CertUtil.normalizeDn(issuer))
                    && CertUtil.sameSerial(Utils.hexToBytes(cert.getSerialNumber()), Utils.hexToBytes(serialNumber))) {
                set(cert.x509);
                return;
            }
        }
        throw new CodedException(201, "No certificate of the store matches " + issuer + " " + serialNumber + ".");
    }
}
