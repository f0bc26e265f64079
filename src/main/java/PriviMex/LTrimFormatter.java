package PriviMex;

/**
 * The value with its leading blanks removed.
 */
public class LTrimFormatter extends AttributeFormatter {
    @Override
    public String format(String value, String[] args) {
        return value.replaceFirst("^\\s+", "");
    }
}
