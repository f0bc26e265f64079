package PriviMex;

import java.util.regex.Pattern;

/**
 * XML text helpers.
 */
final class XmlUtils {
    private XmlUtils() {
    }

    public static String escape(String text) {
        if (text == null)
            return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** Whether the value matches the pattern, where '*' stands for any run; case is ignored. */
    public static boolean matches(String pattern, String value) {
        if (pattern == null || value == null)
            return false;
        String regex = ("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q");
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    /** The detail element's content for a fault: its code. */
    public static String getDetail(ProcessingException fault) {
        return "<code>" + escape(fault.getCode()) + "</code>";
    }
}
