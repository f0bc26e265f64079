package PriviMex;

/**
 * The text of an error.
 */
final class ErrorUtils {
    private ErrorUtils() {
    }

    /** The error's message, or its class name when it has none. */
    public static String getMessage(Exception ex) {
        return ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
    }
}
