package PriviMex;

/**
 * Rows of values that are read from or written to a store.
 */
public class DataSet {
}
