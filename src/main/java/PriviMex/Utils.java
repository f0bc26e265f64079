package PriviMex;

/**
 * Small helpers shared by the library's parts.
 */
final class Utils {
    private Utils() {
    }

    /**
     * The name of a function or formatter as its errors carry it: the class name without its
     * Function or Formatter suffix, upper-cased, e.g. "LTRIM" for LTrimFunction.
     */
    public static String getName(Object obj) {
        String name = obj.getClass().getSimpleName();
        name = name.replaceFirst("(Function|Formatter)$", "");
        return name.toUpperCase();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The number in the text, or the given default when the text is no number.
     */
    public static int parseInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** Lower-case hex of the bytes. */
    public static String toHex(byte[] data) {
        return java.util.HexFormat.of().formatHex(data);
    }
}
