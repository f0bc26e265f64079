package PriviMex;

/**
 * Processes one request into its response.
 */
interface RequestProcessor {
    void process(HandlerRequest request, HandlerResponse response, HandlerContext context) throws Exception;
}
