package unnamed;

/** Pool settings; times are in seconds. */
public class DbPoolConfig {

    public AppLogger logger;
    public int maxIdleTime;
    public int checkInterval;
    public int minConnections;
    public int maxConnections;
}
