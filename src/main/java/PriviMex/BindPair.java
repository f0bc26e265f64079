package PriviMex;

/**
 * Binds a coder's input stream to another coder's output stream within a folder.
 */
class BindPair {
    public int inIndex;
    public int outIndex;
}
