/*
 * Decodes the to-be-signed body of an X.509 certificate in field order. It treats the version and
 * the three trailing fields as optional, choosing them by the tag that comes next.
 */
package PriviMex;

/**
 * The signed part of a certificate.
 */
class TbsCertificate extends Asn1Object {
    public ExplicitValue<IntegerValue> version = new ExplicitValue<>(0xA0, new IntegerValue());
    public IntegerValue serialNumber = new IntegerValue();
    public AlgorithmIdentifier signature = new AlgorithmIdentifier();
    public Name issuer = new Name();
    public Validity validity = new Validity();
    public Name subject = new Name();
    public SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo();
    public Asn1Object issuerUniqueId = absent(0x81);
    public Asn1Object subjectUniqueId = absent(0x82);
    public Asn1Object extensions = absent(0xA3);

    public TbsCertificate() {
        super(0x30);
    }

    /**
     * Builds a placeholder with the given tag that starts marked not present.
     */
    private static Asn1Object absent(int tag) {
        Asn1Object o = new Asn1Object(tag);
        o.setPresent(false);
        return o;
    }

    @Override
    protected void decodeContent(DerReader reader) {
        // The explicit [0] version is optional, so a certificate without it goes straight to the
        // serial number.
        if (reader.peekTag() == 0xA0)
            version.read(reader);
        serialNumber.read(reader);
        signature.read(reader);
        issuer.read(reader);
        validity.read(reader);
        subject.read(reader);
        subjectPublicKeyInfo.read(reader);
        // The three optional fields are checked in this fixed order, and each is read only when
        // the next tag equals its own (0x81, 0x82, 0xA3); one that does not match is skipped and
        // the next is tried.
        for (Asn1Object optional : new Asn1Object[]{issuerUniqueId, subjectUniqueId, extensions})
            if (reader.peekTag() == optional.tag)
                optional.read(reader);
    }

    @Override
    protected Asn1Object[] members() {
        // Members are listed in the certificate's field order, optional ones included.
        return new Asn1Object[]{version, serialNumber, signature, issuer, validity, subject, subjectPublicKeyInfo,
                issuerUniqueId, subjectUniqueId, extensions};
    }
}
