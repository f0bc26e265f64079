package PriviMex;

/**
 * What a command did: the number of rows it affected.
 */
public class ExecuteResult {
    public final int affected;

    public ExecuteResult() {
        this(0);
    }

    public ExecuteResult(int affected) {
        this.affected = affected;
    }
}
