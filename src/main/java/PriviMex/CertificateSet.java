package PriviMex;

/**
 * The [0] IMPLICIT certificate set of a SignedData.
 */
class CertificateSet extends Asn1List<CertificateChoice> {
    public CertificateSet() {
        super(0xA0, CertificateChoice::new);
    }
}
