package PriviMex;

/**
 * Writes the response of a request: begin, then its items or an error, then end.
 */
interface ResponseWriter {
    void begin(RequestContext tq) throws ProcessingException;

    void addItem(RequestContext tq, AttributeSet item) throws ProcessingException;

    void setError(RequestContext tq, ProcessingException fault) throws ProcessingException;

    void end(RequestContext tq) throws ProcessingException;
}
