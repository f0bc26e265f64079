package PriviMex;

/**
 * A certificate's validity period.
 */
class Validity extends Asn1Object {
    public TimeValue notBefore = new TimeValue();
    public TimeValue notAfter = new TimeValue();

    public Validity() {
        super(0x30);
    }

    @Override
    protected void decodeContent(DerReader reader) {
        notBefore.read(reader);
        notAfter.read(reader);
    }

    @Override
    protected byte[] encodeContent() {
        return concat(notBefore, notAfter);
    }
}
