/*
 * Holds a certificate's validity period, a SEQUENCE of two times, start then end, read and written
 * in that order.
 */
package PriviMex;

/**
 * A certificate's validity period.
 */
class Validity extends Asn1Object {
    public TimeValue notBefore = new TimeValue();
    public TimeValue notAfter = new TimeValue();

    public Validity() {
        super(0x30);
    }

    @Override
    protected Asn1Object[] members() {
        return new Asn1Object[]{notBefore, notAfter};
    }
}
