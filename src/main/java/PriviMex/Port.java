package PriviMex;

/**
 * A port through which a script offers an operation.
 */
class Port {
    private final Operation operation;

    public Port(Operation operation) {
        this.operation = operation;
    }

    public Operation getOperation() {
        return operation;
    }
}
