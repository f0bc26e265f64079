package PriviMex;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of values that are read from or written to a store.
 */
public class DataSet {
    private final List<Object[]> rows = new ArrayList<>();

    public void addRow(Object... values) {
        rows.add(values);
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
