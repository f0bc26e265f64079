package PriviMex;

/**
 * An archive that cannot be read, with the reason's number where it has one.
 */
public class ArchiveException extends RuntimeException {
    private final int code;

    public ArchiveException(String message) {
        this(0, message);
    }

    public ArchiveException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ArchiveException(Exception cause) {
        super(cause.getMessage(), cause);
        this.code = cause instanceof ArchiveException ? ((ArchiveException) cause).code : 0;
    }

    public int getCode() {
        return code;
    }
}
