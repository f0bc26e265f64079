package PriviMex;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the processor registered for a request's name.
 */
class HandlerFactory {
    private final Map<String, RequestProcessor> processors = new HashMap<>();

    public void register(String name, RequestProcessor processor) {
        processors.put(name, processor);
    }

    /** The processor for the request, or null when none is registered. */
    public RequestProcessor getProcessor(HandlerRequest request) {
        return processors.get(request.name);
    }
}
