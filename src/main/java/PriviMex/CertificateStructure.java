package PriviMex;

/**
 * An X.509 certificate: the signed part, the signature algorithm and the signature.
 */
class CertificateStructure extends Asn1Object {
    public TbsCertificate tbsCertificate = new TbsCertificate();
    public AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
    public BitString signature = new BitString();

    public CertificateStructure() {
        super(0x30);
    }

    @Override
    protected Asn1Object[] members() {
        return new Asn1Object[]{tbsCertificate, signatureAlgorithm, signature};
    }
}
