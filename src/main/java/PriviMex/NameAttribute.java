package PriviMex;

/**
 * One attribute of a name, such as CN=value; the value keeps its string tag.
 */
class NameAttribute extends Asn1Object {
    public OidValue type = new OidValue();
    public Asn1Object value = new Asn1Object(0x0C);

    public NameAttribute() {
        super(0x30);
    }

    @Override
    protected Asn1Object[] members() {
        return new Asn1Object[]{type, value};
    }
}
