package unnamed;

/** Pool settings together with the database credentials the pool connects with itself. */
public class DirectDbPoolConfig extends DbPoolConfig {

    public String drivers;
    public String userName;
    public String connectString;
    public String serialNo;
}
