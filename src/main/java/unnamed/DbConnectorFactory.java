package unnamed;

public class DbConnectorFactory {

    /**
     * Loads the JDBC driver classes (comma or semicolon separated) and returns a connector; the
     * serial is the database user's password.
     */
    public static DbConnector create(String drivers, String serial, String user, String connectString) {
        for (String driver : drivers.split("[,;]")) {
            try {
                Class.forName(driver.trim());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("Nie znaleziono sterownika bazy danych: " + driver.trim(), e);
            }
        }
        return new DbConnector(connectString, user, serial);
    }
}
