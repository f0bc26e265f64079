package PriviMex;

/**
 * A function that SQL text calls by name with its arguments.
 */
public abstract class SqlFunction {
    public abstract String evaluate(String[] args) throws ProcessingException;
}
