package unnamed;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs SQL on one connection. Parameters are written :name in the SQL and handed in as
 * ParamFactory.param entries; each is bound wherever its name occurs.
 */
public class DbSession {

    private static final Pattern NAMED = Pattern.compile("(?<!:):([A-Za-z_][A-Za-z0-9_]*)");

    private final Connection connection;
    private boolean transactionActive;

    DbSession(Connection connection) {
        this.connection = connection;
    }

    public DbDialect dialect() throws Exception {
        return DbDialect.of(connection);
    }

    /** True when the database holds a function of that name, such as SetNumberOnly. */
    public boolean hasOption(String name) throws Exception {
        DatabaseMetaData md = connection.getMetaData();
        for (String n : new String[] {name, name.toLowerCase(), name.toUpperCase()}) {
            try (ResultSet rs = md.getFunctions(null, null, n)) {
                if (rs.next()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The caller closes the result; with close set, that also closes this session. */
    public ResultSetWrapper query(String sql, ArrayList params, Integer timeoutSeconds, boolean close) throws Exception {
        PreparedStatement ps = prepare(sql, params, false);
        try {
            if (timeoutSeconds != null) {
                ps.setQueryTimeout(timeoutSeconds);
            }
            return new ResultSetWrapper(ps, ps.executeQuery(), close ? this : null);
        } catch (Exception e) {
            ps.close();
            throw e;
        }
    }

    /** The first row, or null when there is none. */
    public RowReader querySingle(String sql, ArrayList params, Integer timeoutSeconds, boolean close) throws Exception {
        try (ResultSetWrapper rs = query(sql, params, timeoutSeconds, close)) {
            return rs.next() ? rs.current() : null;
        }
    }

    /** Runs an insert, update or delete and returns the row count. */
    int execute(String sql, ArrayList params) throws Exception {
        try (PreparedStatement ps = prepare(sql, params, false)) {
            return ps.executeUpdate();
        }
    }

    /** Runs an insert and returns the generated key of its first row. */
    Integer insert(String sql, ArrayList params) throws Exception {
        try (PreparedStatement ps = prepare(sql, params, true)) {
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                return keys.next() ? ValueConverter.toInteger(keys.getObject(1)) : null;
            }
        }
    }

    /** True when the table exists, after creating it with the DDL when given and missing. */
    boolean ensureTable(String table, String ddl) throws Exception {
        DatabaseMetaData md = connection.getMetaData();
        for (String n : new String[] {table, table.toLowerCase(), table.toUpperCase()}) {
            try (ResultSet rs = md.getTables(null, null, n, new String[] {"TABLE"})) {
                if (rs.next()) {
                    return true;
                }
            }
        }
        if (ddl == null) {
            return false;
        }
        try (Statement st = connection.createStatement()) {
            st.execute(ddl);
        }
        return true;
    }

    private PreparedStatement prepare(String sql, ArrayList params, boolean keys) throws Exception {
        List<Object> values = new ArrayList<>();
        Matcher m = NAMED.matcher(sql);
        StringBuilder jdbc = new StringBuilder();
        while (m.find()) {
            values.add(find(params, m.group(1)));
            m.appendReplacement(jdbc, "?");
        }
        m.appendTail(jdbc);
        PreparedStatement ps = keys
                ? connection.prepareStatement(jdbc.toString(), Statement.RETURN_GENERATED_KEYS)
                : connection.prepareStatement(jdbc.toString());
        for (int i = 0; i < values.size(); i++) {
            ps.setObject(i + 1, values.get(i));
        }
        return ps;
    }

    private static Object find(ArrayList params, String name) {
        for (Object p : params) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) p;
            if (name.equals(e.getKey())) {
                return e.getValue();
            }
        }
        throw new IllegalArgumentException("Brak parametru zapytania: " + name);
    }

    public void beginTransaction() throws Exception {
        connection.setAutoCommit(false);
        transactionActive = true;
    }

    public boolean isTransactionActive() {
        return transactionActive;
    }

    public void commit() throws Exception {
        connection.commit();
        connection.setAutoCommit(true);
        transactionActive = false;
    }

    public void rollback() throws Exception {
        transactionActive = false;
        connection.rollback();
        connection.setAutoCommit(true);
    }

    /** Rolls back a transaction left open; the connection itself stays with its DbConnection. */
    public void close() throws Exception {
        if (transactionActive) {
            rollback();
        }
    }
}
