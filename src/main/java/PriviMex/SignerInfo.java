/*
 * Decodes one signer of a signed-data structure, choosing between its two ways of naming the
 * certificate by the next tag. It re-encodes by the same choice, keeping optional attribute sets
 * out unless present.
 */
package PriviMex;

/**
 * One signer of a SignedData. Its certificate is named by issuerAndSerial or, where
 * subjectKeyId has content, by that [0] key identifier.
 */
class SignerInfo extends Asn1Object {
    public IntegerValue version = new IntegerValue();
    public IssuerAndSerial issuerAndSerial = new IssuerAndSerial();
    public OctetString subjectKeyId = new OctetString(0x80);
    public AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier();
    public Asn1List<Attribute> authenticatedAttributes = new Asn1List<>(0xA0, Attribute::new);
    public AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
    public OctetString signature = new OctetString();
    public Asn1Object unauthenticatedAttributes = new Asn1Object(0xA1);

    public SignerInfo() {
        super(0x30);
        // Both optional sets start marked not present.
        authenticatedAttributes.setPresent(false);
        unauthenticatedAttributes.setPresent(false);
    }

    @Override
    protected void decodeContent(DerReader reader) {
        version.read(reader);
        (reader.peekTag() == 0x80 ? subjectKeyId : issuerAndSerial).read(reader);
        digestAlgorithm.read(reader);
        if (reader.peekTag() == 0xA0)
            authenticatedAttributes.read(reader);
        signatureAlgorithm.read(reader);
        signature.read(reader);
        if (reader.peekTag() == 0xA1)
            unauthenticatedAttributes.read(reader);
    }

    @Override
    protected byte[] encodeContent() {
        // The choice follows subjectKeyId's content rather than how it was decoded, so a key
        // identifier with, say, 20 bytes is written and issuerAndSerial is left out; with 0 bytes
        // issuerAndSerial is written.
        return concat(version, subjectKeyId.content.length > 0 ? subjectKeyId : issuerAndSerial, digestAlgorithm,
                authenticatedAttributes, signatureAlgorithm, signature, unauthenticatedAttributes);
    }
}
