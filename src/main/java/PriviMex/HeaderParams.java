package PriviMex;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parameters of a header value: name=value pairs after ';', values quoted or not.
 */
final class HeaderParams {
    private static final Pattern PARAM = Pattern.compile("([^=;\\s]+)\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");

    private HeaderParams() {
    }

    /** The pairs as {name, value}. */
    public static Vector parse(String text) {
        Vector params = new Vector();
        Matcher m = PARAM.matcher(text);
        while (m.find())
            params.add(new String[]{m.group(1), m.group(2) != null ? m.group(2) : m.group(3)});
        return params;
    }

    /** The value of the named parameter, or "". */
    public static String get(Vector params, String name) {
        for (Object p : params)
            if (((String[]) p)[0].equalsIgnoreCase(name))
                return ((String[]) p)[1];
        return "";
    }
}
