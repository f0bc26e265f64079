package PriviMex;

import java.util.ArrayList;

/**
 * A list of int numbers.
 */
class IntList extends ArrayList<Integer> {
}
