package PriviMex;

/**
 * An OCTET STRING; its bytes are its content.
 */
class OctetString extends Asn1Object {
    public OctetString() {
        super(0x04);
    }

    public OctetString(int tag) {
        super(tag);
    }
}
