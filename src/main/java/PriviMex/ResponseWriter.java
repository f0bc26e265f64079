package PriviMex;

/**
 * Writes the response of a request: begin, then its items or an error, then end.
 */
interface ResponseWriter {
    void begin(RequestContext context) throws ProcessingException;

    void addItem(RequestContext context, AttributeSet item) throws ProcessingException;

    void setError(RequestContext context, ProcessingException fault) throws ProcessingException;

    void end(RequestContext context) throws ProcessingException;
}
