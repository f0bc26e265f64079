package PriviMex;

/**
 * A certificate as the holder gives it: its data and, where one was loaded, its key.
 */
class CertificateInfo {
    public final CertificateData data;
    public KeyInfo key;

    public CertificateInfo(CertificateData data) {
        this.data = data;
    }

    public byte[] getEncoded() {
        return data.getEncoded();
    }
}
