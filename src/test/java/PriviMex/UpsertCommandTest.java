/*
 * Tests UpsertCommand against a fresh in-memory H2 table seeded with the row (1, 'old', 5). Each
 * test fills a DataSet and runs the command keyed on id, then reads the whole table back through
 * rows() to check the result.
 */
package PriviMex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UpsertCommandTest {
    private Connection conn;
    private DatabaseServer server;
    private final TableInfo table = new TableInfo("items", "id", "name", "qty");
    /**
     * Rows are matched on id, so a DataSet row whose id already exists updates that row, and any
     * other row is inserted.
     */
    private final WhereClause[] byId = {new WhereClause("id")};

    @BeforeEach
    void open() throws Exception {
        // The unnamed in-memory H2 URL gives each connection its own private database, so every
        // test starts from just the seeded row, and that database is gone once close() runs.
        conn = DriverManager.getConnection("jdbc:h2:mem:");
        try (Statement s = conn.createStatement()) {
            s.execute("CREATE TABLE items (id INT PRIMARY KEY, name VARCHAR(20) NOT NULL, qty INT)");
            s.execute("INSERT INTO items VALUES (1, 'old', 5)");
        }
        server = new DatabaseServer(new ConnectionWrapper(conn), "c1", null);
    }

    @AfterEach
    void close() throws Exception {
        conn.close();
    }

    private List<String> rows() throws Exception {
        List<String> out = new ArrayList<>();
        // Ordering by id and formatting each row as "id:name:qty" lets a single list comparison
        // check both the contents and the order.
        try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("SELECT * FROM items ORDER BY id")) {
            while (rs.next())
                out.add(rs.getInt(1) + ":" + rs.getString(2) + ":" + rs.getInt(3));
        }
        return out;
    }

    @Test
    void upsertUpdatesExistingKeysAndInsertsNewOnes() throws Exception {
        DataSet data = new DataSet();
        // the mask writes the row's values in the table's column order
        data.addRow("new", 7, 1);
        data.addRow("two", 2, 2);
        // With mask {2, 0, 1}, row ("new", 7, 1) gives id=1, name="new", qty=7, which updates the
        // seeded row, while ("two", 2, 2) inserts id 2.
        ExecuteResult result = new UpsertCommand(server, new ResultTarget(), 10)
                .execute(data, table, byId, new Integer[]{2, 0, 1}, new QueryOptions());
        // The count is one update plus one insert.
        assertEquals(2, result.affected);
        assertEquals(List.of("1:new:7", "2:two:2"), rows());
    }

    @Test
    void maxRowsCapsTheBatch() throws Exception {
        DataSet data = new DataSet();
        data.addRow(2, "a", 1);
        data.addRow(3, "b", 1);
        data.addRow(4, "c", 1);
        QueryOptions opts = new QueryOptions();
        // Only the first two DataSet rows are written, so id 4 never appears.
        opts.maxRows = 2;
        new UpsertCommand(server, new ResultTarget(), 0).execute(data, table, byId, null, opts);
        assertEquals(List.of("1:old:5", "2:a:1", "3:b:1"), rows());
    }

    @Test
    void aFailedBatchStillEndsTheWriteAndLeavesTheConnectionUsable() throws Exception {
        DataSet bad = new DataSet();
        // A null name breaks the NOT NULL constraint on the name column.
        bad.addRow(2, null, 1);
        assertThrows(Exception.class, () -> new UpsertCommand(server, new ResultTarget(), 0)
                .execute(bad, table, byId, null, new QueryOptions()));
        // Auto-commit being back on shows the write was ended even though the batch threw.
        assertTrue(conn.getAutoCommit());
        DataSet good = new DataSet();
        good.addRow(3, "c", 3);
        new UpsertCommand(server, new ResultTarget(), 0).execute(good, table, byId, null, new QueryOptions());
        // Id 2 from the failed batch is absent, and the later insert of id 3 went through.
        assertEquals(List.of("1:old:5", "3:c:3"), rows());
    }
}
