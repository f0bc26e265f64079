package PriviMex;

import java.util.ArrayList;

/**
 * An ordered list of names.
 */
public class NameList<T> extends ArrayList<T> {
}
