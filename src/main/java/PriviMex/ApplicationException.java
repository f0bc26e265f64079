package PriviMex;

/**
 * An error with a text code, the base of the library's application errors.
 */
public class ApplicationException extends Exception {
    private final String code;

    public ApplicationException(String code, String message) {
        super(message);
        this.code = code;
    }

    public ApplicationException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
