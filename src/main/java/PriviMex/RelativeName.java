package PriviMex;

import java.util.Vector;

/**
 * A relative distinguished name: a SET of name attributes.
 */
class RelativeName extends Asn1List<NameAttribute> {
    public final Vector attributes = items;

    public RelativeName() {
        super(0x31, NameAttribute::new);
    }
}
