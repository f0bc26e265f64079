package PriviMex;

/**
 * An error with a number.
 */
public class CodedException extends RuntimeException {
    private final int code;

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CodedException(Exception cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    /** A crypto error, with its number. */
    public CodedException(CryptoException cause) {
        this(cause, cause.getCode(), cause.getMessage());
    }

    public int getCode() {
        return code;
    }

    /** The text of any error. */
    public static String describe(Exception e) {
        return ErrorUtils.getMessage(e);
    }
}
