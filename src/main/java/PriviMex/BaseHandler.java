package PriviMex;

/**
 * Processes each request by the processor that the factory gives for it.
 */
abstract class BaseHandler<Q extends HandlerRequest, R extends HandlerResponse, C extends HandlerContext> {
    protected final HandlerFactory factory;

    protected BaseHandler(HandlerFactory factory) {
        this.factory = factory;
    }

    /** A request that the factory has no processor for is reported on the response. */
    public void process(Q request, R response, C context) throws Exception {
        RequestProcessor processor = factory.getProcessor(request);
        if (processor == null) {
            response.error = "No processor for the request " + request.name + ".";
            return;
        }
        processor.process(request, response, context);
    }
}
