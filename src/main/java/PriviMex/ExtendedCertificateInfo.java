package PriviMex;

/**
 * The signed part of a PKCS#6 extended certificate: version, certificate and attributes.
 */
class ExtendedCertificateInfo extends Asn1Object {
    public IntegerValue version = new IntegerValue();
    public CertificateStructure certificate = new CertificateStructure();
    public Asn1Object attributes = new Asn1Object(0x31);

    public ExtendedCertificateInfo() {
        super(0x30);
    }

    @Override
    protected Asn1Object[] members() {
        return new Asn1Object[]{version, certificate, attributes};
    }
}
