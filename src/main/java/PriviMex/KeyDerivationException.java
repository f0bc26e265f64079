package PriviMex;

/**
 * A key that could not be derived from a password.
 */
public class KeyDerivationException extends Exception {
    public KeyDerivationException(String message, Throwable cause) {
        super(message, cause);
    }
}
