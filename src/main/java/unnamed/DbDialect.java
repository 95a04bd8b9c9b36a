package unnamed;

import java.sql.Connection;

public enum DbDialect {
    MS_SQL_SERVER, SYBASE, MYSQL, POSTGRESQL, OTHER;

    /** Column type of a generated integer primary key. */
    String identity() {
        switch (this) {
            case POSTGRESQL:
                return "serial primary key";
            case MYSQL:
                return "int auto_increment primary key";
            // MS_SQL_SERVER, SYBASE and OTHER all get the identity form.
            default:
                return "int identity primary key";
        }
    }

    /** Told from the database product name the driver reports. */
    static DbDialect of(Connection connection) throws Exception {
        // The name is lowercased so matching ignores case, e.g. "Microsoft SQL Server" becomes
        // "microsoft sql server" and yields MS_SQL_SERVER.
        String product = connection.getMetaData().getDatabaseProductName().toLowerCase();
        if (product.contains("microsoft")) {
            return MS_SQL_SERVER;
        }
        if (product.contains("sybase") || product.contains("adaptive server")) {
            return SYBASE;
        }
        if (product.contains("mysql") || product.contains("mariadb")) {
            return MYSQL;
        }
        return product.contains("postgres") ? POSTGRESQL : OTHER;
    }
}
