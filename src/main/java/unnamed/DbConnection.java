/*
 * Wraps one pooled JDBC connection and hands out sessions on it. Closing returns the connection to
 * its pool under its database name.
 */
package unnamed;

import java.sql.Connection;

/** One pooled connection; close gives it back to the pool. */
public class DbConnection implements AutoCloseable {

    private final DirectDbSessionFactory pool;
    private final String databaseName;
    private Connection connection;

    DbConnection(DirectDbSessionFactory pool, String databaseName, Connection connection) {
        this.pool = pool;
        this.databaseName = databaseName;
        this.connection = connection;
    }

    public DbSession openSession() {
        return new DbSession(connection);
    }

    @Override
    public void close() {
        if (connection != null) {
            pool.release(databaseName, connection);
            // Clearing the field turns a second close into a no-op, so the connection goes back to
            // the pool only once.
            connection = null;
        }
    }
}
