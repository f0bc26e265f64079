package PriviMex;

import java.util.Vector;

/**
 * An operation of a script, with the outputs it declares.
 */
class Operation {
    public final String name;
    public final Vector outputs = new Vector();

    public Operation(String name) {
        this.name = name;
    }
}
