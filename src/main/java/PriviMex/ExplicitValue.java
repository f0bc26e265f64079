package PriviMex;

/**
 * A value under an EXPLICIT context tag, such as [0] EXPLICIT.
 */
class ExplicitValue<T extends Asn1Object> extends Asn1Object {
    public T value;

    public ExplicitValue(int tag, T value) {
        super(tag);
        this.value = value;
    }

    @Override
    protected void decodeContent(DerReader reader) {
        value.read(reader);
    }

    @Override
    protected byte[] encodeContent() {
        return value.encode();
    }
}
