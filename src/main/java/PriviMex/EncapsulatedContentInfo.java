package PriviMex;

/**
 * The signed content of a SignedData: its type and, unless detached, the [0] EXPLICIT content.
 */
class EncapsulatedContentInfo extends Asn1Object {
    public OidValue contentType = new OidValue();
    public ExplicitValue<Asn1Object> content = new ExplicitValue<>(0xA0, new Asn1Object(0x04));

    public EncapsulatedContentInfo() {
        super(0x30);
        content.setPresent(false);
    }

    @Override
    protected void decodeContent(DerReader reader) {
        contentType.read(reader);
        if (reader.peekTag() == 0xA0)
            content.read(reader);
    }

    @Override
    protected Asn1Object[] members() {
        return new Asn1Object[]{contentType, content};
    }
}
