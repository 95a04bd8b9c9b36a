package unnamed;

public class DbPoolFactory {

    /** A pool that opens its connections through the given connector. */
    public static DbSessionFactory create(DbPoolConfig config, DbConnector connector) {
        return new DirectDbSessionFactory(config, connector);
    }
}
