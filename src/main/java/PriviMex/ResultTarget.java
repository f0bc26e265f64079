package PriviMex;

/**
 * Where a command's results go; the write commands hand it nothing.
 */
public class ResultTarget {
}
