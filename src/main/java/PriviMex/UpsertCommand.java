/*
 * Runs an upsert as a batched prepared statement. execute asks the connection for the upsert
 * statement, then runs the inherited executeBatch, which binds each row through addBatchRow. All
 * of this happens under the connection lock and between beginWrite and endWrite for the table.
 */
package PriviMex;

import java.sql.PreparedStatement;

class UpsertCommand extends SqlCommand {
    public UpsertCommand(DatabaseServer server, ResultTarget result, int timeout) {
        super(server, result, timeout);
    }

    @Override
    public ExecuteResult execute(DataSet dataSet, TableInfo table, WhereClause[] where, Integer[] writeMask, QueryOptions options) throws Exception {
        ExecuteResult result = null;
        PreparedStatement statement = null;
        try {
            // The lock is held across both preparing and running, so they use the connection as
            // one unit.
            synchronized(connection.getLock()) {
                statement = prepareStatement(table, where, writeMask, options);
                // Works on a clone so the caller's options are not changed; a negative maxRows
                // such as -1 becomes 0.
                QueryOptions opts = options.clone();
                if(opts.maxRows < 0) opts.maxRows = 0;
                try {
                    connection.beginWrite(table);
                    result = executeBatch(statement, dataSet, where, writeMask, opts);
                } finally {
                    connection.endWrite(table);
                }
            }
        } finally {
            // The statement is closed on success and on failure, after the lock is released.
            if(statement != null) statement.close();
        }
        // A null batch result becomes an empty ExecuteResult, so callers always get an object.
        if(result == null) result = new ExecuteResult();
        return result;
    }

    @Override
    protected String createStatement(TableInfo table, WhereClause[] where, Integer[] writeMask, QueryOptions options) throws Exception {
        // No SQL text is built here; prepareStatement gets the upsert statement directly from the
        // connection.
        return null;
    }

    @Override
    protected PreparedStatement prepareStatement(TableInfo table, WhereClause[] where, Integer[] writeMask, QueryOptions options) throws Exception {
        // Logs at level 4 only when a logger is set, tagged with the connection id.
        if(logger != null)
            logger.log(4, new StringBuilder().append("[").append(connection.getId()).append("|Q-Id]\t[").append("SQL ").append("|").append("Transc").append("] ").toString(), "Preparing upsert statement.", "SQL ", "Transc");
        return connection.prepareUpsert(table, where);
    }

    @Override
    protected void addBatchRow(PreparedStatement stmt, Object[] data) throws Exception {
        // Binds one row's values, then queues the row; the queued rows run later as one batch.
        connection.bindParameters(stmt, data);
        stmt.addBatch();
    }
}
