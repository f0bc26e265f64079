package PriviMex;

import java.util.Vector;

/**
 * A distinguished name: a SEQUENCE of relative names, in encoded order.
 */
class RdnSequence extends Asn1Object {
    public Vector rdns = new Vector();

    public RdnSequence() {
        super(0x30);
    }

    @Override
    protected void decodeContent(DerReader reader) {
        while (reader.hasMore()) {
            RelativeName rdn = new RelativeName();
            rdn.read(reader);
            rdns.add(rdn);
        }
    }

    @Override
    protected byte[] encodeContent() {
        return concat((Asn1Object[]) rdns.toArray(new Asn1Object[0]));
    }
}
