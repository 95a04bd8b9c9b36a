/*
 * Wraps a JDBC statement and its result set: each next copies the current row into a RowReader
 * keyed by column label, and close releases the statement and, when one was given, the session.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

/** Walks a query's rows; closing it closes the statement, and the session when asked to. */
public class ResultSetWrapper implements AutoCloseable {

    private final Statement statement;
    private final ResultSet rs;
    private final DbSession closeSession;
    private RowReader current;

    ResultSetWrapper(Statement statement, ResultSet rs, DbSession closeSession) {
        this.statement = statement;
        this.rs = rs;
        this.closeSession = closeSession;
    }

    public boolean next() throws Exception {
        if (!rs.next()) {
            current = null;
            return false;
        }
        // JDBC columns are numbered from 1, and labels are used so select aliases such as NextId
        // become the lookup keys.
        ResultSetMetaData md = rs.getMetaData();
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            row.put(md.getColumnLabel(i), rs.getObject(i));
        }
        current = new RowReader(row);
        return true;
    }

    public RowReader current() {
        return current;
    }

    @Override
    public void close() throws Exception {
        // The session close sits in finally, so it runs even when closing the statement throws.
        try {
            statement.close();
        } finally {
            if (closeSession != null) {
                closeSession.close();
            }
        }
    }
}
