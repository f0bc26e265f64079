package PriviMex;

/**
 * An error after which nothing can go on; passed on as it is.
 */
public class FatalException extends RuntimeException {
    public FatalException(String message) {
        super(message);
    }
}
