package PriviMex;

/**
 * A Name: the CHOICE whose one form is the RDN sequence.
 */
class Name extends Asn1Object {
    public RdnSequence name = new RdnSequence();

    public Name() {
        super(0x30);
    }

    @Override
    void read(DerReader reader) {
        name.read(reader);
    }

    @Override
    public byte[] encode() {
        return name.encode();
    }
}
