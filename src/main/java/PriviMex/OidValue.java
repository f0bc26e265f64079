/*
 * Holds an object identifier as a dotted string, converted from its DER content bytes on decode
 * and back to bytes on encode.
 */
package PriviMex;

/**
 * An OBJECT IDENTIFIER in dotted form.
 */
class OidValue extends Asn1Object {
    public String value = "";

    public OidValue() {
        super(0x06);
    }

    @Override
    protected void decodeContent(DerReader reader) {
        value = DerReader.oidToString(content);
    }

    @Override
    protected byte[] encodeContent() {
        return DerReader.oidToBytes(value);
    }
}
