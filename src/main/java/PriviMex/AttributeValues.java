package PriviMex;

/**
 * The SET of values of an attribute.
 */
class AttributeValues extends Asn1List<Asn1Object> {
    public AttributeValues() {
        super(0x31, Asn1Object::new);
    }
}
