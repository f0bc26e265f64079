package PriviMex;

/**
 * The name of the operation that the current thread runs; the code that runs an operation sets it.
 */
final class OperationContext {
    private static final ThreadLocal<String> name = new ThreadLocal<>();

    private OperationContext() {
    }

    public static String getName() {
        return name.get();
    }

    public static void setName(String operationName) {
        name.set(operationName);
    }
}
