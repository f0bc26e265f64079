package PriviMex;

/**
 * An error raised while a function, formatter or request is processed.
 */
public class ProcessingException extends ApplicationException {
    public ProcessingException(String code, String message) {
        super(code, message);
    }
}
