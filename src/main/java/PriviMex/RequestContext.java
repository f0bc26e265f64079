package PriviMex;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Stack;

/**
 * A request being answered: its parameters, the script that runs it and the stream the response
 * goes to.
 */
class RequestContext {
    public OutputStream output;
    public final Script script = new Script();
    private final AttributeSet parameters;

    public RequestContext(AttributeSet parameters, OutputStream output) {
        this.parameters = parameters;
        this.output = output;
    }

    public AttributeSet getParameters() {
        return parameters;
    }

    /**
     * The ports that the script has entered, innermost on top, and its operations by name.
     */
    static class Script {
        public final Stack ports = new Stack();
        public final Hashtable operations = new Hashtable();
    }
}
