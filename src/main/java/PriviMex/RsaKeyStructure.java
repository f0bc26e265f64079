package PriviMex;

/**
 * An RSA public key: modulus and public exponent.
 */
class RsaKeyStructure extends Asn1Object {
    public IntegerValue modulus = new IntegerValue();
    public IntegerValue exponent = new IntegerValue();

    public RsaKeyStructure() {
        super(0x30);
    }

    @Override
    protected void decodeContent(DerReader reader) {
        modulus.read(reader);
        exponent.read(reader);
    }

    @Override
    protected byte[] encodeContent() {
        return concat(modulus, exponent);
    }
}
