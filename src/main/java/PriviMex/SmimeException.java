package PriviMex;

/**
 *  Exception thrown on errors
 *
 */
public class SmimeException extends ApplicationException {
    /**  Constructor for the SmimeException object */
    public SmimeException(String msg) {
        super("", msg);
    }

    /**  Constructor for the SmimeException object */
    public SmimeException(Exception ex) {
        // If ex has no message, null is passed as the message.
        super("", ex.getMessage(), ex);
    }
}
