package PriviMex;

/**
 * Ends a verification at the caller's request; passed on as it is.
 */
public class AbortException extends RuntimeException {
    public AbortException(String message) {
        super(message);
    }
}
