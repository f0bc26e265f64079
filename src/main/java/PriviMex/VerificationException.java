package PriviMex;

/**
 * A signature that could not be verified, with the reason's number.
 */
public class VerificationException extends CodedException {
    public VerificationException(int code, String message) {
        super(code, message);
    }

    public VerificationException(Exception cause, int code, String message) {
        super(cause, code, message);
    }
}
