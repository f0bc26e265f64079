/*
 * Decodes a CMS signed-data SEQUENCE field by field, stepping over tagged parts by peeking at the
 * next tag. It exposes its members in structure order.
 */
package PriviMex;

/**
 * CMS signed-data: digest algorithms, the encapsulated content, certificates and signer infos.
 */
class SignedData extends Asn1Object {
    public IntegerValue version = new IntegerValue();
    public Asn1List<AlgorithmIdentifier> digestAlgorithms = new Asn1List<>(0x31, AlgorithmIdentifier::new);
    public EncapsulatedContentInfo encapsulatedContentInfo = new EncapsulatedContentInfo();
    public CertificateSet certificates = new CertificateSet();
    public Asn1List<SignerInfo> signerInfos = new Asn1List<>(0x31, SignerInfo::new);

    public SignedData() {
        super(0x30);
    }

    @Override
    protected void decodeContent(DerReader reader) {
        version.read(reader);
        digestAlgorithms.read(reader);
        encapsulatedContentInfo.read(reader);
        // The certificate set is the optional [0] constructed element and is read only when that
        // tag comes next.
        if (reader.peekTag() == 0xA0)
            certificates.read(reader);
        // An optional [1] element is read and dropped, so the reader moves past it to the signer
        // infos.
        if (reader.peekTag() == 0xA1)
            reader.readElement(); // revocation information is not used
        signerInfos.read(reader);
    }

    @Override
    protected Asn1Object[] members() {
        // The certificates member is listed even when decoding found no [0] element for it.
        return new Asn1Object[]{version, digestAlgorithms, encapsulatedContentInfo, certificates, signerInfos};
    }
}
