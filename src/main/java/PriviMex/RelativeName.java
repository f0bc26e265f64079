package PriviMex;

import java.util.Vector;

/**
 * A relative distinguished name: a SET of name attributes.
 */
class RelativeName extends Asn1Object {
    public Vector attributes = new Vector();

    public RelativeName() {
        super(0x31);
    }

    @Override
    protected void decodeContent(DerReader reader) {
        while (reader.hasMore()) {
            NameAttribute a = new NameAttribute();
            a.read(reader);
            attributes.add(a);
        }
    }

    @Override
    protected byte[] encodeContent() {
        return concat((Asn1Object[]) attributes.toArray(new Asn1Object[0]));
    }
}
