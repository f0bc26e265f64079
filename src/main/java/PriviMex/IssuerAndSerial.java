package PriviMex;

/**
 * A certificate's issuer and serial number, as a SignerInfo names its certificate.
 */
class IssuerAndSerial extends Asn1Object {
    public Name issuer = new Name();
    public IntegerValue serialNumber = new IntegerValue();

    public IssuerAndSerial() {
        super(0x30);
    }

    @Override
    protected Asn1Object[] members() {
        return new Asn1Object[]{issuer, serialNumber};
    }
}
