package PriviMex;

/**
 * The name of a column.
 */
public class ColumnName {
    private final String name;

    public ColumnName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
