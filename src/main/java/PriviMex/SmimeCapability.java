package PriviMex;

/**
 * An S/MIME capability: an identifier and its optional parameters.
 */
class SmimeCapability extends Asn1Object {
    public OidValue capabilityId = new OidValue();
    public Asn1Object parameters = new Asn1Object();

    public SmimeCapability() {
        super(0x30);
    }

    @Override
    protected Asn1Object[] members() {
        return new Asn1Object[]{capabilityId, parameters};
    }
}
