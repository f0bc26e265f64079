/*
 * Binds BaseHandler to the request, response and context types and declares RequestProcessor; it
 * adds no behaviour of its own.
 */
package PriviMex;

class RequestHandler extends BaseHandler<HandlerRequest, HandlerResponse, HandlerContext> implements RequestProcessor {
    public RequestHandler(HandlerFactory factory) {
        super(factory);
    }
}
