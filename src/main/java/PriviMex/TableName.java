package PriviMex;

/**
 * The name of a table.
 */
public class TableName {
    private final String name;

    public TableName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
