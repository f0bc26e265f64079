package PriviMex;

/**
 * One item of a CMS certificate set: a certificate or an extended certificate; other kinds leave
 * both null.
 */
class CertificateChoice extends Asn1Object {
    public CertificateStructure certificate;
    public ExtendedCertificate extendedCertificate;

    @Override
    void read(DerReader reader) {
        int t = reader.peekTag();
        Asn1Object item = t == 0x30 ? (certificate = new CertificateStructure())
                : t == 0xA0 ? (extendedCertificate = new ExtendedCertificate()) : this;
        if (item == this)
            super.read(reader);
        else
            item.read(reader);
    }

    @Override
    public byte[] encode() {
        return certificate != null ? certificate.encode() : extendedCertificate != null ? extendedCertificate.encode() : super.encode();
    }
}
