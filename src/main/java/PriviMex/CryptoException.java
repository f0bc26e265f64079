package PriviMex;

/**
 * An error of the crypto parts, with its number.
 */
public class CryptoException extends RuntimeException {
    private final int code;

    public CryptoException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CryptoException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
