package PriviMex;

/**
 * A PKCS#6 extended certificate, as CMS certificate sets may hold ([0] IMPLICIT).
 */
class ExtendedCertificate extends Asn1Object {
    public ExtendedCertificateInfo info = new ExtendedCertificateInfo();
    public AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
    public BitString signature = new BitString();

    public ExtendedCertificate() {
        super(0xA0);
    }

    @Override
    protected Asn1Object[] members() {
        return new Asn1Object[]{info, signatureAlgorithm, signature};
    }
}
