package PriviMex;

/**
 * Formats an attribute value with the formatter's arguments.
 */
public abstract class AttributeFormatter {
    public abstract String format(String value, String[] args) throws ProcessingException;
}
