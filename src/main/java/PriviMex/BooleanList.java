package PriviMex;

import java.util.ArrayList;

/**
 * A list of flags.
 */
class BooleanList extends ArrayList<Boolean> {
}
