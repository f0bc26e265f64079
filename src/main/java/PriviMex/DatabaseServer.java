package PriviMex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A database that commands write to, through the JDBC connection that its ConnectionWrapper holds.
 */
public class DatabaseServer {
    private final ConnectionWrapper wrapper;
    private final String id;
    private final SqlLogger logger;
    private final Object lock = new Object();

    public DatabaseServer(ConnectionWrapper wrapper, String id, SqlLogger logger) {
        this.wrapper = wrapper;
        this.id = id;
        this.logger = logger;
    }

    public Object getLock() {
        return lock;
    }

    public String getId() {
        return id;
    }

    public SqlLogger getLogger() {
        return logger;
    }

    /** A write runs as one transaction. */
    public void beginWrite(TableInfo table) throws SQLException {
        wrapper.connection.setAutoCommit(false);
    }

    /** With autoCommit the write is committed here; otherwise the caller commits. */
    public void endWrite(TableInfo table) throws SQLException {
        if (wrapper.autoCommit) {
            Connection c = wrapper.connection;
            c.commit();
            c.setAutoCommit(true);
        }
    }

    /**
     * A MERGE of one row of all the table's columns, keyed on the where clauses' columns: a row
     * whose key exists is updated, any other inserted.
     */
    public PreparedStatement prepareUpsert(TableInfo table, WhereClause[] where) throws SQLException {
        List<String> keys = new ArrayList<>();
        for (WhereClause w : where)
            keys.add(w.column);
        String cols = String.join(", ", table.columns);
        StringBuilder sql = new StringBuilder("MERGE INTO ").append(table.name).append(" t USING (VALUES (")
                .append(String.join(", ", java.util.Collections.nCopies(table.columns.length, "?")))
                .append(")) AS s(").append(cols).append(") ON ");
        for (int i = 0; i < keys.size(); i++)
            sql.append(i > 0 ? " AND " : "").append("t.").append(keys.get(i)).append(" = s.").append(keys.get(i));
        String sep = " WHEN MATCHED THEN UPDATE SET ";
        for (String col : table.columns) {
            if (keys.contains(col))
                continue;
            sql.append(sep).append(col).append(" = s.").append(col);
            sep = ", ";
        }
        sql.append(" WHEN NOT MATCHED THEN INSERT (").append(cols).append(") VALUES (s.")
                .append(String.join(", s.", Arrays.asList(table.columns))).append(")");
        return wrapper.connection.prepareStatement(sql.toString());
    }

    /** Binds one row's values to the statement's parameters in order. */
    public void bindParameters(PreparedStatement stmt, Object[] data) throws SQLException {
        for (int i = 0; i < data.length; i++)
            stmt.setObject(i + 1, data[i]);
    }
}
