package PriviMex;

import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * A command that writes rows of a DataSet to a table through a DatabaseServer.
 */
abstract class SqlCommand {
    protected final DatabaseServer connection;
    protected final SqlLogger logger;
    protected final ResultTarget result;
    protected final int timeout;

    protected SqlCommand(DatabaseServer server, ResultTarget result, int timeout) {
        this.connection = server;
        this.logger = server.getLogger();
        this.result = result;
        this.timeout = timeout;
    }

    public abstract ExecuteResult execute(DataSet dataSet, TableInfo table, WhereClause[] where, Integer[] writeMask, QueryOptions options) throws Exception;

    protected abstract String createStatement(TableInfo table, WhereClause[] where, Integer[] writeMask, QueryOptions options) throws Exception;

    protected abstract PreparedStatement prepareStatement(TableInfo table, WhereClause[] where, Integer[] writeMask, QueryOptions options) throws Exception;

    protected abstract void addBatchRow(PreparedStatement stmt, Object[] data) throws Exception;

    /**
     * Adds each row (at most opts.maxRows when that is above 0) to the batch and runs it. The
     * i-th value written is the row's value at writeMask[i]; without a mask the whole row.
     */
    protected ExecuteResult executeBatch(PreparedStatement stmt, DataSet dataSet, WhereClause[] where, Integer[] writeMask, QueryOptions opts) throws Exception {
        int rows = 0;
        for (Object[] row : dataSet.getRows()) {
            if (opts.maxRows > 0 && rows >= opts.maxRows)
                break;
            Object[] data = row;
            if (writeMask != null) {
                data = new Object[writeMask.length];
                for (int i = 0; i < writeMask.length; i++)
                    data[i] = row[writeMask[i]];
            }
            addBatchRow(stmt, data);
            rows++;
        }
        if (timeout > 0)
            stmt.setQueryTimeout(timeout);
        int affected = 0;
        for (int count : stmt.executeBatch())
            affected += count == Statement.SUCCESS_NO_INFO ? 1 : Math.max(count, 0);
        return new ExecuteResult(affected);
    }
}
