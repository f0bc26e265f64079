package PriviMex;

import java.text.MessageFormat;

/**
 * Builds the processing errors that functions raise.
 */
final class Errors {
    private Errors() {
    }

    /**
     * An error coded with the name of the function that raises it; the message takes "{0}"
     * patterns filled from args.
     */
    public static ProcessingException create(String name, String message, Object[] args) {
        return new ProcessingException(name, MessageFormat.format(message, args));
    }
}
