package unnamed;

/**
 * Hands out connections to the accounting databases; KsefOrderService opens one per call.
 */
public interface DbSessionFactory {

    /** A connection to the named database; closing it gives it back. */
    DbConnection open(String databaseName) throws Exception;

    /** Closes every pooled connection and stops the pool's checks. */
    void close();
}
