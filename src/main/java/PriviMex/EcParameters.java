package PriviMex;

/**
 * The parameters of an EC public key: its named curve.
 */
class EcParameters extends Asn1Object {
    public String curve = "";

    public EcParameters() {
        super(0x06);
    }

    @Override
    protected void decodeContent(DerReader reader) {
        curve = tag == 0x06 ? DerReader.oidToString(content) : "";
    }

    @Override
    protected byte[] encodeContent() {
        return DerReader.oidToBytes(curve);
    }
}
