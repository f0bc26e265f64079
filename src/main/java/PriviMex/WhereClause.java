package PriviMex;

/**
 * A condition on a column; an upsert is keyed on the columns of its clauses.
 */
public class WhereClause {
    public final String column;

    public WhereClause(String column) {
        this.column = column;
    }
}
