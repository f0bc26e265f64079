package PriviMex;

/**
 * Options of a command; maxRows above 0 caps the rows it handles.
 */
public class QueryOptions implements Cloneable {
    public int maxRows = 0;

    @Override
    public QueryOptions clone() {
        try {
            return (QueryOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
