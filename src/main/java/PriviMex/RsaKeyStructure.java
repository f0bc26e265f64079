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
    protected Asn1Object[] members() {
        return new Asn1Object[]{modulus, exponent};
    }
}
