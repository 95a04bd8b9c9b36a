/*
 * Settings read from the server's configuration file by PcKsefServerLauncher.loadConfig. The
 * static helpers parse numbers and read a single "NAME:value" entry straight from the file.
 */
package pl.com.galnolix.pcksef.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Mutable holder with no checks in its setters: the loader stores each parsed setting, and the
 * server reads them through getters.
 */
public class ServerConfig {

    /**
     * Passed to InetSocketAddress as the host name by ServiceManager.initialize; a null value
     * makes that constructor throw IllegalArgumentException, which initialize catches and reports
     * as an unbindable port.
     */
    private String address;
    /**
     * Bound together with the address; a value outside 0 to 65535 also throws
     * IllegalArgumentException in InetSocketAddress, and 0 lets the system pick a free port.
     */
    private int port;
    private int closePort;
    private String logDir;
    private String initDir;
    private String invoiceDir;
    private String invoiceBatchDir;
    private String publicKeyPath;
    private String apiKey;
    private int logFileCount;
    /**
     * Held as a long, so limits beyond the int range fit, as parseLong allows.
     */
    private long logMaxSize;
    private boolean encryptLog;
    /**
     * Given to OfflineConfig.load, which treats a null or blank path as no offline config and
     * returns null.
     */
    private String certDirFile;
    private String certKeyFile;
    private String certPass;
    private String certType;
    private String dbDrivers;
    private String dbConnectString;
    private String dbUser;
    private String dbSerial;
    private boolean noviCloudMode;
    private String upgradeTimeLimit;
    private String baseDir;
    private String upgradeDir;
    private String configFile;
    private String ksefApiUrl;
    private String ksefPublicUrl;
    /** No configuration key sets it, so the buffered pool built on DbConnector is used. */
    private boolean directDbPool;

    /** Returns -1 when the text is not a whole number. */
    public static int parseInt(String value) {
        try {
            // A null value throws NullPointerException at trim(), and that is caught as a
            // RuntimeException too, so null gives -1 just as "12a" or an out-of-range "3000000000"
            // do; " 42 " gives 42.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static long parseLong(String value) {
        // Same rule as parseInt with long range: " 10485760 " gives 10485760, while null or "10MB"
        // gives -1L.
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return -1L;
        }
    }

    /**
     * Value of the last "name:value" line whose name matches regardless of case, read as
     * loadConfig reads it: lines holding '#' are skipped, the value is the text after the first
     * ':'. Null when the file cannot be read or has no such entry.
     */
    public static String readParameter(String configFile, String name) {
        // Overwritten on each match and never returned early, so a later line wins: "PORT:80"
        // followed by "port:8080" gives "8080".
        String found = null;
        try {
            // ISO-8859-1 maps each byte to one char, so any byte content decodes and readAllLines
            // raises no malformed-input error. The whole file is read before any line is checked.
            for (String line : Files.readAllLines(Paths.get(configFile), StandardCharsets.ISO_8859_1)) {
                int colon = line.indexOf(':');
                // A '#' anywhere drops the whole line, even one inside a value. colon > 0 rejects
                // lines that start with ':' and so have an empty name. An entry whose value is
                // blank is passed over, so it cannot override an earlier value.
                if (line.indexOf('#') < 0 && colon > 0
                        && line.substring(0, colon).trim().equalsIgnoreCase(name)
                        && !line.substring(colon + 1).trim().isEmpty()) {
                    found = line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            // Because the file is read all at once first, a read failure such as a missing file
            // yields null and never a partial result.
            return null;
        }
        return found;
    }

    /**
     * Host that ServiceManager.initialize binds and that start logs together with the port and the
     * invoice path.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getClosePort() {
        return closePort;
    }

    public void setClosePort(int closePort) {
        this.closePort = closePort;
    }

    public String getLogDir() {
        return logDir;
    }

    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    public String getInitDir() {
        return initDir;
    }

    public void setInitDir(String initDir) {
        this.initDir = initDir;
    }

    public String getInvoiceDir() {
        return invoiceDir;
    }

    public void setInvoiceDir(String invoiceDir) {
        this.invoiceDir = invoiceDir;
    }

    public String getInvoiceBatchDir() {
        return invoiceBatchDir;
    }

    public void setInvoiceBatchDir(String invoiceBatchDir) {
        this.invoiceBatchDir = invoiceBatchDir;
    }

    public String getPublicKeyPath() {
        return publicKeyPath;
    }

    public void setPublicKeyPath(String publicKeyPath) {
        this.publicKeyPath = publicKeyPath;
    }

    /** Access token for the KSeF API. */
    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public int getLogFileCount() {
        return logFileCount;
    }

    public void setLogFileCount(int logFileCount) {
        this.logFileCount = logFileCount;
    }

    public long getLogMaxSize() {
        return logMaxSize;
    }

    public void setLogMaxSize(long logMaxSize) {
        this.logMaxSize = logMaxSize;
    }

    public boolean isEncryptLog() {
        return encryptLog;
    }

    public void setEncryptLog(boolean encryptLog) {
        this.encryptLog = encryptLog;
    }

    /** Path of the offline certificates JSON file, or null when unset. */
    public String getCertDirFile() {
        return certDirFile;
    }

    public void setCertDirFile(String certDirFile) {
        this.certDirFile = certDirFile;
    }

    public void setCertKeyFile(String certKeyFile) {
        this.certKeyFile = certKeyFile;
    }

    public void setCertPass(String certPass) {
        this.certPass = certPass;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getDbDrivers() {
        return dbDrivers;
    }

    public void setDbDrivers(String dbDrivers) {
        this.dbDrivers = dbDrivers;
    }

    public String getDbConnectString() {
        return dbConnectString;
    }

    public void setDbConnectString(String dbConnectString) {
        this.dbConnectString = dbConnectString;
    }

    public String getDbUser() {
        return dbUser;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }

    /** The database user's password. */
    public String getDbSerial() {
        return dbSerial;
    }

    public void setDbSerial(String dbSerial) {
        this.dbSerial = dbSerial;
    }

    public void setNoviCloudMode(boolean noviCloudMode) {
        this.noviCloudMode = noviCloudMode;
    }

    public void setUpgradeTimeLimit(String upgradeTimeLimit) {
        this.upgradeTimeLimit = upgradeTimeLimit;
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public void setUpgradeDir(String upgradeDir) {
        this.upgradeDir = upgradeDir;
    }

    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    public String getKsefApiUrl() {
        return ksefApiUrl;
    }

    public void setKsefApiUrl(String ksefApiUrl) {
        this.ksefApiUrl = ksefApiUrl;
    }

    public String getKsefPublicUrl() {
        return ksefPublicUrl;
    }

    public void setKsefPublicUrl(String ksefPublicUrl) {
        this.ksefPublicUrl = ksefPublicUrl;
    }

    public boolean isDirectDbPool() {
        return directDbPool;
    }
}
