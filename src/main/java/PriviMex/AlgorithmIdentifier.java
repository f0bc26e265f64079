/*
 * Holds a SEQUENCE of an algorithm OID and optional parameters, either built in code or decoded
 * from DER. Decoding reads the OID first and then picks the parameter type from it.
 */
package PriviMex;

/**
 * An algorithm and its parameters, decoded by algorithm: PssParameters for RSASSA-PSS,
 * EcParameters (the curve) for an EC public key.
 */
class AlgorithmIdentifier extends Asn1Object {
    public OidValue algorithm = new OidValue();
    public Asn1Object parameters = null;

    public AlgorithmIdentifier() {
        super(0x30);
    }

    public AlgorithmIdentifier(String oid, Asn1Object parameters) {
        this();
        algorithm.value = oid;
        this.parameters = parameters;
    }

    @Override
    protected void decodeContent(DerReader reader) {
        algorithm.read(reader);
        // The parameters are optional; a SEQUENCE that ends after the OID leaves them unread.
        if (!reader.hasMore())
            return;
        if (algorithm.value.equals(Constants.OID_RSASSA_PSS))
            parameters = new PssParameters();
        else if (algorithm.value.equals(Constants.OID_EC_PUBLIC_KEY))
            parameters = new EcParameters();
        else
            parameters = new Asn1Object();
        parameters.read(reader);
    }

    @Override
    protected Asn1Object[] members() {
        // concat skips a null member, so without parameters the encoding holds only the OID.
        return new Asn1Object[]{algorithm, parameters};
    }
}
