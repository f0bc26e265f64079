package PriviMex;

/**
 * A request by name, with its body.
 */
class HandlerRequest {
    public final String name;
    public final String body;

    public HandlerRequest(String name, String body) {
        this.name = name;
        this.body = body;
    }
}
