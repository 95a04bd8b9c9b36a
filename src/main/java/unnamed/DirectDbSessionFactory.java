/*
 * Lends pooled JDBC connections per database name and takes them back when a DbConnection closes.
 * open and release share the idle deques and the open counts under the object's monitor, and they
 * wake waiting callers through notifyAll. A daemon thread runs check on a fixed delay to trim and
 * test idle connections, and close stops that thread and shuts the pool.
 */
package unnamed;

import java.sql.Connection;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * JDBC connection pool, one set of connections per database name. A closed DbConnection goes back
 * to the idle set; at most maxConnections are open per database, and a caller waits for a free one
 * up to maxIdleTime seconds. Every checkInterval seconds connections idle longer than maxIdleTime
 * are closed down to minConnections, and broken ones always.
 */
public class DirectDbSessionFactory implements DbSessionFactory {

    /**
     * An idle connection and the moment it came back; since is set when the wrapper is made, so
     * each return starts a new idle time.
     */
    private static final class Idle {
        final Connection connection;
        final long since = System.currentTimeMillis();

        Idle(Connection connection) {
            this.connection = connection;
        }
    }

    private final DbPoolConfig config;
    private final DbConnector connector;
    /**
     * Idle connections per key, newest first: release adds at the front and open takes from the
     * front, while check walks from the back, oldest first.
     */
    private final Map<String, Deque<Idle>> idle = new HashMap<>();
    private final Map<String, Integer> open = new HashMap<>();
    private final ScheduledExecutorService checker;
    private boolean closed;

    public DirectDbSessionFactory(DirectDbPoolConfig settings) {
        this(settings, DbConnectorFactory.create(settings.drivers, settings.serialNo, settings.userName, settings.connectString));
    }

    /**
     * Takes the connector directly instead of building one from the settings. The first check runs
     * one interval after construction, and a checkInterval of zero or less counts as one second.
     */
    DirectDbSessionFactory(DbPoolConfig config, DbConnector connector) {
        this.config = config;
        this.connector = connector;
        this.checker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "db-pool-check");
            t.setDaemon(true);
            return t;
        });
        int interval = Math.max(1, config.checkInterval);
        checker.scheduleWithFixedDelay(this::check, interval, interval, TimeUnit.SECONDS);
    }

    @Override
    public DbConnection open(String databaseName) throws Exception {
        String key = databaseName == null ? "" : databaseName;
        // The wait for a free connection is bounded by maxIdleTime seconds, at least one: with
        // maxIdleTime 0 a caller gives up after one second.
        long deadline = System.currentTimeMillis() + Math.max(1, config.maxIdleTime) * 1000L;
        synchronized (this) {
            while (true) {
                if (closed) {
                    throw new Exception("Pula polaczen bazodanowych jest zamknieta");
                }
                Idle free = idle.computeIfAbsent(key, k -> new ArrayDeque<>()).pollFirst();
                if (free != null) {
                    return new DbConnection(this, key, free.connection);
                }
                int count = open.getOrDefault(key, 0);
                if (count < config.maxConnections) {
                    // The slot is reserved before connecting, so the connect below can run outside
                    // the lock without another caller going past maxConnections.
                    open.put(key, count + 1);
                    break;
                }
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    throw new Exception("Brak wolnych polaczen w puli dla bazy " + key);
                }
                // Releases the monitor until notifyAll or the timeout; the loop then checks
                // everything again, so an early wakeup does no harm.
                wait(wait);
            }
        }
        try {
            return new DbConnection(this, key, connector.connect(databaseName));
        } catch (Exception e) {
            discarded(key);
            throw e;
        }
    }

    /** Called by DbConnection.close: a usable connection is kept, a broken one dropped. */
    void release(String key, Connection connection) {
        boolean keep;
        try {
            // Uncommitted work is rolled back and auto-commit restored so the next borrower does
            // not inherit an open transaction; any error here drops the connection.
            if (!connection.getAutoCommit()) {
                connection.rollback();
                connection.setAutoCommit(true);
            }
            keep = !connection.isClosed();
        } catch (Exception e) {
            keep = false;
        }
        synchronized (this) {
            if (keep && !closed) {
                idle.get(key).addFirst(new Idle(connection));
                notifyAll();
                return;
            }
        }
        closeQuietly(connection);
        discarded(key);
    }

    private synchronized void discarded(String key) {
        open.merge(key, -1, Integer::sum);
        notifyAll();
    }

    private void check() {
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Map.Entry<String, Deque<Idle>> e : idle.entrySet()) {
                Iterator<Idle> it = e.getValue().descendingIterator();
                while (it.hasNext()) {
                    Idle i = it.next();
                    // Age alone is not enough: a connection counts as expired only while the key's
                    // count is above minConnections, and the count drops with each removal.
                    // Example: minConnections 2, count 3, two connections idle too long: the older
                    // is closed, the count becomes 2, and the other stays.
                    boolean expired = now - i.since > config.maxIdleTime * 1000L
                            && open.get(e.getKey()) > config.minConnections;
                    // Connections that fail the validity test are removed at any count; each test
                    // can take up to five seconds under the lock, so open and release wait
                    // meanwhile.
                    if (expired || !isValid(i.connection)) {
                        it.remove();
                        closeQuietly(i.connection);
                        open.merge(e.getKey(), -1, Integer::sum);
                    }
                }
            }
        }
    }

    private boolean isValid(Connection connection) {
        try {
            return connection.isValid(5);
        } catch (Exception e) {
            return false;
        }
    }

    private void closeQuietly(Connection connection) {
        try {
            connection.close();
        } catch (Exception e) {
            if (config.logger != null) {
                config.logger.log(Level.WARNING, "[DbPool] Blad zamkniecia polaczenia: " + e.getMessage());
            }
        }
    }

    @Override
    public void close() {
        // The checker stops first so no check runs while connections are being closed. Borrowed
        // connections are not closed here; once closed is set, release closes them as they come
        // back.
        checker.shutdownNow();
        synchronized (this) {
            closed = true;
            for (Deque<Idle> d : idle.values()) {
                for (Idle i : d) {
                    closeQuietly(i.connection);
                }
                d.clear();
            }
            open.clear();
            notifyAll();
        }
    }
}
