package PriviMex;

/**
 * An attribute: its type and its values.
 */
class Attribute extends Asn1Object {
    public OidValue type = new OidValue();
    public AttributeValues values = new AttributeValues();

    public Attribute() {
        super(0x30);
    }

    @Override
    protected Asn1Object[] members() {
        return new Asn1Object[]{type, values};
    }
}
