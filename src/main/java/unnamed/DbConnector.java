package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens physical JDBC connections from the Drivers, ConnectString, UserName and SerialNo settings.
 */
public class DbConnector {

    private final String connectString;
    private final String user;
    private final String password;

    DbConnector(String connectString, String user, String password) {
        this.connectString = connectString;
        this.user = user;
        this.password = password;
    }

    /** A database name, when given, is selected as the connection's catalog. */
    Connection connect(String databaseName) throws Exception {
        Connection connection = DriverManager.getConnection(connectString, user, password);
        if (databaseName != null && !databaseName.isEmpty()) {
            connection.setCatalog(databaseName);
        }
        return connection;
    }
}
