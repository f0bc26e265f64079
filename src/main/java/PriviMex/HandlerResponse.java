package PriviMex;

/**
 * The output of a request, or the error that it met.
 */
class HandlerResponse {
    public final StringBuilder body = new StringBuilder();
    public String error;
}
