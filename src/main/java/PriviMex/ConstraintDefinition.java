package PriviMex;

/**
 * A table constraint of one kind over a list of columns.
 */
public class ConstraintDefinition {
    private final ConstraintKind kind;
    protected final NameList<ColumnName> constraintColumns;

    public ConstraintDefinition(ConstraintKind kind, NameList<ColumnName> columns) {
        this.kind = kind;
        this.constraintColumns = columns;
    }

    public ConstraintKind getKind() {
        return kind;
    }
}
