package PriviMex;

/**
 * A table and its columns, in the order in which rows are written.
 */
public class TableInfo {
    public final String name;
    public final String[] columns;

    public TableInfo(String name, String... columns) {
        this.name = name;
        this.columns = columns;
    }
}
