package PriviMex;

/**
 * A CMS ContentInfo: the content type and the [0] EXPLICIT content.
 */
class ContentInfo extends Asn1Object {
    public OidValue contentType = new OidValue();
    public ExplicitValue<Asn1Object> content = new ExplicitValue<>(0xA0, new Asn1Object());

    public ContentInfo() {
        super(0x30);
    }

    @Override
    protected Asn1Object[] members() {
        return new Asn1Object[]{contentType, content};
    }
}
