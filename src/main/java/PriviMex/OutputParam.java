package PriviMex;

/**
 * A declared output of an operation, written under its alias when it has one.
 */
class OutputParam {
    public final String name;
    public final String alias;

    public OutputParam(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }
}
