package PriviMex;

import java.util.Vector;

/**
 * A distinguished name: a SEQUENCE of relative names, in encoded order.
 */
class RdnSequence extends Asn1List<RelativeName> {
    public final Vector rdns = items;

    public RdnSequence() {
        super(0x30, RelativeName::new);
    }
}
