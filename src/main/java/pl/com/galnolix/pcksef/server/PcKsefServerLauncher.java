/*
 * Boots the server from a plain-text configuration file. start works out a base directory and an
 * upgrade folder next to that file, then parses its "NAME:value" lines into a ServerConfig. Only
 * when every required setting is present does it set up logging, the database connector, the task
 * holder, the connection pool and the services. Once ServiceManager.initialize succeeds, the
 * manager is started and a CloseListener thread waits on the close port for a local "exit" line.
 * sendExitSignal is the client side of that exchange. The launcher instance, the manager and the
 * listener's server socket are held in static fields shared by these steps.
 */
package pl.com.galnolix.pcksef.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import pl.com.galnolix.pcksef.shared.appinfo.ApplicationInfo;
import unnamed.AppLogger;
import unnamed.DbConnector;
import unnamed.DbConnectorFactory;
import unnamed.DbPoolConfig;
import unnamed.DbPoolFactory;
import unnamed.DbSessionFactory;
import unnamed.DirectDbPoolConfig;
import unnamed.DirectDbSessionFactory;
import unnamed.LogManager;

public class PcKsefServerLauncher {

    /**
     * Set by start; initServices and startServer read their inputs through this static reference
     * rather than through this, so they rely on start having assigned it first.
     */
    private static PcKsefServerLauncher instance = null;
    private static ServiceManager manager = null;

    /**
     * Package-visible so that CloseListener.run can store the socket it opens here.
     */
    static ServerSocket serverSocket = null;

    private AppLogger logger;
    private ServerConfig config;
    private ServerTasks tasks;
    private DbConnector dbConnector;
    private DbSessionFactory dbPool;
    private String configFile;
    private String launchParam;
    /**
     * Fallbacks that loadConfig applies when SERVER_LOG_FILE_MAX_SIZE or SERVER_LOG_FILE_COUNT is
     * absent or not positive.
     */
    private long defaultLogMaxSize = 8_000_000;
    private int defaultLogFileCount = 64;
    /**
     * Both stay empty until resolveBaseDir runs, and loadConfig copies them into the config, so
     * resolveBaseDir must come first.
     */
    private String baseDir = "";
    private String upgradeDir = "";

    PcKsefServerLauncher() {
        // The logger stays null until logStartupInfo creates it, so the steps before that point
        // report to the console with System.out.
        this.logger = null;
    }

    private void setConfigFile(String value) {
        this.configFile = value;
    }

    private void setLaunchParam(String value) {
        this.launchParam = value;
    }

    /**
     * With a config file path it starts the server; with the path and "stop" it sends the exit
     * line to the running server.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("Uzycie: PcKsefServerLauncher <plik konfiguracyjny> [stop]");
        } else if (args.length > 1 && "stop".equalsIgnoreCase(args[1])) {
            sendExitSignal(args[0]);
        } else {
            start(args[0], args.length > 1 ? args[1] : "");
        }
    }

    /**
     * The order of steps matters: loadConfig stores the directories found by resolveBaseDir, the
     * later steps log through the logger built by logStartupInfo, and the pooled branch of
     * initDbPool wraps the connector from initDbConnector. When loadConfig returns false, nothing
     * further runs and start returns normally. Exceptions from resolveBaseDir or initDbPool
     * propagate to the caller.
     */
    public static void start(String configFile, String launchParam) throws Exception {
        System.out.println("Plik konfiguracyjny: " + configFile);
        PcKsefServerLauncher.instance = new PcKsefServerLauncher();
        PcKsefServerLauncher.instance.setConfigFile(configFile);
        PcKsefServerLauncher.instance.setLaunchParam(launchParam);
        PcKsefServerLauncher.instance.resolveBaseDir();

        if (PcKsefServerLauncher.instance.loadConfig()) {
            PcKsefServerLauncher.instance.logStartupInfo();
            PcKsefServerLauncher.instance.initDbConnector();
            PcKsefServerLauncher.instance.initTasks();
            PcKsefServerLauncher.instance.initDbPool();
            PcKsefServerLauncher.instance.initServices();
        }
    }

    /**
     * Stops the manager instead of starting it when the listener reports no manager. Otherwise the
     * manager is started before the listener thread, so an exit request always meets a running
     * manager. The listener then blocks on its own thread named "SocketServer", and this method
     * returns at once.
     */
    private void startServer() {
        CloseListener listener = CloseListener.create(PcKsefServerLauncher.manager, PcKsefServerLauncher.instance.logger, PcKsefServerLauncher.instance.config.getClosePort());
        if ((listener == null) || (listener.getManager() == null)) {
            this.logger.log(Level.INFO, "Zatrzymywanie serwera PcKSeF po nieudanej inicjalizacji serwisu TCP/IP.");
            PcKsefServerLauncher.manager.stop();
            return;
        }
        this.logger.log(Level.INFO, "Uruchamianie serwera PcKSeF i serwisu TCP/IP.");
        PcKsefServerLauncher.manager.start();
        Thread serverThread = new Thread(listener, "SocketServer");
        serverThread.start();
    }

    //Zaladowanie serwisow
    private void initServices() {
        boolean initialized;

        // Passes the pieces built earlier in start. On failure the method returns quietly, leaving
        // manager null and opening no close port.
        initialized = ServiceManager.initialize(
                PcKsefServerLauncher.instance.config,
                PcKsefServerLauncher.instance.dbPool,
                PcKsefServerLauncher.instance.tasks,
                PcKsefServerLauncher.instance.launchParam,
                PcKsefServerLauncher.instance.baseDir,
                PcKsefServerLauncher.instance.logger);

        if (!initialized) {
            return;
        }

        PcKsefServerLauncher.manager = ServiceManager.getInstance();
        startServer();
    }

    private void initDbConnector() {
        // loadConfig has already rejected blank values for all four database settings, so none of
        // these arguments is empty here.
        dbConnector = DbConnectorFactory.create(this.config.getDbDrivers(), this.config
                .getDbSerial(), this.config.getDbUser(), this.config.getDbConnectString());
    }

    private void initTasks() {
        tasks = new ServerTasks(this.logger);
    }

    /**
     * Builds one of two pool kinds. The direct pool is configured from the database credentials
     * themselves and does not use dbConnector. The buffered pool is built on dbConnector. Both use
     * an idle limit of 20 * 60 = 1200, a check interval of 3 * 60 = 180 and at most 20
     * connections; the minimum is 5 for the direct pool and 3 for the buffered one. A failure is
     * logged as SEVERE and rethrown, which aborts start before initServices.
     */
    private void initDbPool() throws Exception {
        try {
            if (this.config.isDirectDbPool()) {
                //tworzenie puli bezposrednich polaczen
                DirectDbPoolConfig settings = new DirectDbPoolConfig();
                settings.drivers = this.config.getDbDrivers();
                settings.userName = this.config.getDbUser();
                settings.connectString = this.config.getDbConnectString();
                settings.serialNo = this.config.getDbSerial();
                settings.logger = this.logger;
                settings.maxIdleTime = 20 * 60;
                settings.checkInterval = 3 * 60;
                settings.minConnections = 5;
                settings.maxConnections = 20;

                dbPool = new DirectDbSessionFactory(settings);
            } else {
                //tworzenie pronej puli polaczen, z buforowaniem polaczen
                DbPoolConfig poolConfig = new DbPoolConfig();
                poolConfig.logger = this.logger;
                poolConfig.maxIdleTime = 20 * 60;
                poolConfig.checkInterval = 3 * 60;
                poolConfig.minConnections = 3;
                poolConfig.maxConnections = 20;

                this.dbPool = DbPoolFactory.create(poolConfig, dbConnector);
            }
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, "[PcKsefAppService.createDbPool] Blad utworzenia puli polaczen bazodanowych: " + e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Client side of the close protocol. It reads SERVER_CLOSE_PORT straight from the file and
     * falls back to CloseListener.DEFAULT_PORT when the parsed value is not positive, as
     * applyConfigEntry and the listener do, so both sides agree on the port. For example, a value
     * of 0 gives 6666. I/O errors are printed rather than thrown.
     */
    public static void sendExitSignal(String configFile) {
        int port = ServerConfig.parseInt(
                ServerConfig.readParameter(configFile, "SERVER_CLOSE_PORT")
        );
        if (port <= 0) {
            port = CloseListener.DEFAULT_PORT;
        }

        // Connects through the local host name. The listener accepts a peer only if it is
        // loopback or equals the socket's local address. The socket and its streams are closed
        // once the answer is read or an I/O error occurs.
        try (Socket socket = new Socket(InetAddress.getLocalHost().getHostName(), port);
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {

            bw.write("exit");
            bw.newLine();
            bw.flush();
            // Blocks until the listener answers with one line. If the connection is closed first,
            // null is printed.
            String serverResponse = br.readLine();
            System.out.println("Message: " + serverResponse);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Returns false when required settings are missing and true otherwise. A read failure ends the
     * JVM with status 0 instead of returning. Port and log numbers start at -1 as markers of "not
     * set", which the checks below detect. Log encryption defaults to on.
     */
    private boolean loadConfig() {
        FileInputStream fis;
        char[] buffer;
        int length;
        int i;
        StringBuilder value = new StringBuilder();
        boolean entryComplete = false;
        boolean isParameterTag = false;
        boolean isComment = false;
        String parameter = "";
        String valueS = "";
        this.config = new ServerConfig();
        this.config.setPort(-1);
        this.config.setLogFileCount(-1);
        this.config.setLogMaxSize(-1L);
        this.config.setEncryptLog(true);

        this.config.setBaseDir(baseDir);
        this.config.setUpgradeDir(upgradeDir);
        this.config.setConfigFile(configFile);

        boolean errorsFound = false;

        try {
            fis = new FileInputStream(configFile);
            // The whole file is read at once and decoded as UTF-8.
            buffer = new String(fis.readAllBytes(), StandardCharsets.UTF_8).toCharArray();
            length = buffer.length;
            // Characters collect in value. The first ':' on a line moves the buffer into
            // parameter, and any later colons stay in the value, so "ConnectString:a:b" yields
            // ConnectString = "a:b". A '\r', a '\n' or the last character closes the entry.
            for (i = 0; i < length; i++) {
                char character = buffer[i];
                //komentarz
                if (character == '#') {
                    // The '#' itself is not kept, but the whole line, including any text before
                    // it, is discarded at the line end. For example, "SERVER_PORT:80 # x" sets
                    // nothing.
                    isComment = true;
                } else if (character == ':' && !isParameterTag) {
                    isParameterTag = true;
                    parameter = value.toString();
                    //buffer content becomes the parameter name, clear buffer
                    value.setLength(0);
                } else if (character != '\r' && character != '\n' && i != length - 1) {
                    value.append(character);
                } else {
                    // Appending the final character lets a file without a trailing newline still
                    // yield its last entry.
                    if (i == length - 1) {
                        value.append(character);
                    }
                    valueS = value.toString();
                    // An entry counts only when both sides are non-empty before trimming. A value
                    // of just spaces passes here, but it is trimmed to empty and then ignored by
                    // applyConfigEntry.
                    entryComplete = !parameter.isEmpty() && !valueS.isEmpty();
                    value.setLength(0);
                    if (isComment) {
                        isComment = false;
                        entryComplete = false;
                        parameter = "";
                        valueS = "";
                    }
                    isParameterTag = false;
                }
                if (entryComplete) {
                    // Resets the parser state after each applied entry, so the next line starts
                    // clean.
                    this.applyConfigEntry(parameter.trim(), valueS.trim());
                    entryComplete = false;
                    isParameterTag = false;
                    isComment = false;
                    parameter = "";
                    valueS = "";
                }
            }
            fis.close();

            // A missing address, key path, log, init or invoice directory, or database setting
            // prints the parameter name and sets errorsFound. Checking continues, so one run lists
            // all such gaps before returning false.
            if ((this.config.getAddress() == null)
                    || (this.config.getAddress().isEmpty())) {
                System.out.println("W konfiguracji nie zostal podany adres serwera PcKsef, parametr "
                        .concat("SERVER_ADDRESS")
                        .concat(". Parametr wymagany."));
                errorsFound = true;
            }
            if ((this.config.getPublicKeyPath() == null)
                    || (this.config.getPublicKeyPath().isEmpty())) {
                System.out.println("W konfiguracji nie zostala podana sciezka dla parametru "
                        .concat("SERVER_PUBLIC_KEY")
                        .concat(". Parametr wymagany."));
                errorsFound = true;
            }
            if (this.config.getPort() <= 0) {
                System.out.println("W konfiguracji nie zostal podany port serwera PcKsef, parametr "
                        .concat("SERVER_PORT")
                        .concat(". Parametr wymagany."));
                errorsFound = true;
            }
            if ((this.config.getLogDir() == null)
                    || (this.config.getLogDir().isEmpty())) {
                System.out.println("W konfiguracji nie zostala podana sciezka dla parametru "
                        .concat("SERVER_LOG_DIR")
                        .concat(". Parametr wymagany"));
                errorsFound = true;
            }
            if ((this.config.getInitDir() == null)
                    || (this.config.getInitDir().isEmpty())) {
                System.out.println("W konfiguracji nie zostala podana sciezka dla parametru "
                        .concat("SERVER_INIT_DIR")
                        .concat(". Parametr wymagany."));
                errorsFound = true;
            }
            if ((this.config.getInvoiceDir() == null)
                    || (this.config.getInvoiceDir().isEmpty())) {
                System.out.println("W konfiguracji nie zostala podana sciezka dla parametru "
                        .concat("SERVER_INVOICE_DIR")
                        .concat(". Parametr wymagany."));
                errorsFound = true;
            }
            // The log count and size fall back to defaults instead of failing. applyConfigEntry
            // ignores values that are not positive, so SERVER_LOG_FILE_COUNT:0 ends with 64.
            if (this.config.getLogFileCount() <= 0) {
                System.out.println("W konfiguracji nie zostala podana ilosc dla parametru "
                        .concat("SERVER_LOG_FILE_COUNT")
                        .concat(". Zostanie ustawiona wartość domyślna."));
                this.config.setLogFileCount(defaultLogFileCount);
            }
            if (this.config.getLogMaxSize() <= 0) {
                System.out.println("W konfiguracji nie zostala podana wartosc dla parametru "
                        .concat("SERVER_LOG_FILE_MAX_SIZE")
                        .concat(". Zostanie ustawiona wartość domyślna."));
                this.config.setLogMaxSize(this.defaultLogMaxSize);
            }
            if (this.config.getDbDrivers()
                    == null
                    || this.config.getDbDrivers().trim().isEmpty()) {
                System.out.println("W konfiguracji nie zostala podana wartosc dla parametru "
                        .concat("Drivers")
                        .concat(". Parametr wymagany."));
                errorsFound = true;
            }

            if (this.config.getDbConnectString()
                    == null
                    || this.config.getDbConnectString().trim().isEmpty()) {
                System.out.println("W konfiguracji nie zostala podana wartosc dla parametru "
                        .concat("ConnectString")
                        .concat(". Parametr wymagany."));
                errorsFound = true;
            }

            if (this.config.getDbUser()
                    == null
                    || this.config.getDbUser().trim().isEmpty()) {
                System.out.println("W konfiguracji nie zostal podany uzytkownik bazy danych PcKsef dla parametru "
                        .concat("UserName")
                        .concat(". Parametr wymagany."));
                errorsFound = true;
            }

            if (this.config.getDbSerial()
                    == null
                    || this.config.getDbSerial().trim().isEmpty()) {
                System.out.println("W konfiguracji nie zostal podany serial bazy danych PcKsef dla parametru "
                        .concat("SerialNo")
                        .concat(". Parametr wymagany."));
                errorsFound = true;
            }

            if (errorsFound) {
                System.out.println("");
                System.out.println("Serwer PcKsef nie moze zostac uruchomiony. Nie wszystkie wymagane parametry zostaly ustawione.");
                return false;
            }
            // Reuses the parser buffer to build the settings summary printed to the console.
            value.setLength(0);
            value.append("Adres: ")
                    .append(this.config.getAddress())
                    .append(System.lineSeparator())
                    .append("Port: ")
                    .append(String.valueOf(this.config.getPort()))
                    .append(System.lineSeparator())
                    .append("Port zamkniecia: ")
                    .append(String.valueOf(this.config.getClosePort()))
                    .append(System.lineSeparator())
                    .append("Sciezka log: ")
                    .append(this.config.getLogDir())
                    .append(System.lineSeparator())
                    .append("Sciezka init: ")
                    .append(this.config.getInitDir())
                    .append(System.lineSeparator())
                    .append("Sciezka faktury: ")
                    .append(this.config.getInvoiceDir())
                    .append(System.lineSeparator())
                    .append("Sciezka faktur wsadowych: ")
                    .append(this.config.getInvoiceBatchDir())
                    .append(System.lineSeparator())
                    .append("Sciezka klucza publicznego KSeF: ")
                    .append(this.config.getPublicKeyPath())
                    .append(System.lineSeparator())
                    .append("Maksymalny rozmiar pliku logu: ")
                    .append(String.valueOf(this.config.getLogMaxSize()))
                    .append(System.lineSeparator())
                    .append("Maksymalna ilosc plikow logu: ")
                    .append(String.valueOf(this.config.getLogFileCount()))
                    .append(System.lineSeparator())
                    .append("Sterownik do bazy: ")
                    .append(this.config.getDbDrivers())
                    .append(System.lineSeparator())
                    .append("Polaczenie do bazy: ")
                    .append(this.config.getDbConnectString())
                    .append(System.lineSeparator())
                    .append("Uzytkownik bazy danych: ")
                    .append(this.config.getDbUser())
                    .append(System.lineSeparator())
                    .append("Serial bazy danych: ")
                    .append(this.config.getDbSerial())
                    .append(System.lineSeparator());

            //writing settings to console
            System.out.println(value.toString());

            // Only the log, init and invoice directories are created here.
            ensureDirectory(this.config.getLogDir());
            ensureDirectory(this.config.getInitDir());
            ensureDirectory(this.config.getInvoiceDir());
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before its parent IOException. Both end the process,
            // so start sees no false result in these cases.
            e.printStackTrace();
            System.exit(0);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(0);
        }
        return true;

    }

    /**
     * Parameter names match regardless of case, and unknown names are ignored. When a name
     * repeats, the last accepted value wins. Numeric entries apply only when positive, which keeps
     * the -1 markers for the checks in loadConfig.
     */
    private void applyConfigEntry(final String parameter, final String value) {
        if (parameter.isEmpty() || value.isEmpty()) {
            return;
        }
        if (parameter.compareToIgnoreCase("SERVER_ADDRESS") == 0) {
            this.config.setAddress(value);
        } else if (parameter.compareToIgnoreCase("SERVER_PORT") == 0) {
            int port = ServerConfig.parseInt(value);
            if (port > 0) {
                this.config.setPort(port);
            }
        } else if (parameter.compareToIgnoreCase("SERVER_LOG_DIR") == 0) {
            this.config.setLogDir(value);
        } else if (parameter.compareToIgnoreCase("SERVER_INIT_DIR") == 0) {
            this.config.setInitDir(value);
        } else if (parameter.compareToIgnoreCase("SERVER_INVOICE_DIR") == 0) {
            this.config.setInvoiceDir(value);
        } else if (parameter.compareToIgnoreCase("SERVER_INVOICE_BATCH_DIR") == 0) {
            this.config.setInvoiceBatchDir(value);
        } else if (parameter.compareToIgnoreCase("SERVER_PUBLIC_KEY") == 0) {
            this.config.setPublicKeyPath(value);
        } else if (parameter.compareToIgnoreCase("SERVER_API_KEY") == 0) {
            this.config.setApiKey(value);
        } else if (parameter.compareToIgnoreCase("SERVER_LOG_FILE_COUNT") == 0) {
            int count = ServerConfig.parseInt(value);
            if (count > 0) {
                this.config.setLogFileCount(count);
            }
        } else if (parameter.compareToIgnoreCase("SERVER_LOG_FILE_MAX_SIZE") == 0) {
            long size = ServerConfig.parseLong(value);
            if (size > 0) {
                this.config.setLogMaxSize(size);
            }
        } else if (parameter.compareToIgnoreCase("SERVER_KSEF_API_URL") == 0) {
            this.config.setKsefApiUrl(value);
        } else if (parameter.compareToIgnoreCase("SERVER_KSEF_PUBLIC_URL") == 0) {
            this.config.setKsefPublicUrl(value);
        } else if (parameter.compareToIgnoreCase("SERVER_CERT_DIR_FILE") == 0) {
            this.config.setCertDirFile(value);
        } else if (parameter.compareToIgnoreCase("SERVER_CERT_KEY_FILE") == 0) {
            this.config.setCertKeyFile(value);
        } else if (parameter.compareToIgnoreCase("SERVER_CERT_PASS") == 0) {
            this.config.setCertPass(value);
        } else if (parameter.compareToIgnoreCase("SERVER_CERT_TYPE") == 0) {
            this.config.setCertType(value);
        } else if (parameter.compareToIgnoreCase("SERVER_ENCRYPT_LOG") == 0) {
            // Only the word "false", in any case, turns encryption off; any other value leaves the
            // default of true.
            if (!value.isEmpty() && value.compareToIgnoreCase("false") == 0) {
                this.config.setEncryptLog(false);
            }
        } else if (parameter.compareToIgnoreCase("Drivers") == 0) {
            this.config.setDbDrivers(value);
        } else if (parameter.compareToIgnoreCase("ConnectString") == 0) {
            this.config.setDbConnectString(value);
        } else if (parameter.compareToIgnoreCase("UserName") == 0) {
            this.config.setDbUser(value);
        } else if (parameter.compareToIgnoreCase("SerialNo") == 0) {
            this.config.setDbSerial(value);
        } else if (parameter.compareToIgnoreCase("SERVER_CLOSE_PORT") == 0) {
            // Unlike SERVER_PORT, a value that is not positive is replaced with the default close
            // port instead of being ignored.
            int port = ServerConfig.parseInt(value);
            if (port <= 0) {
                //Jesli brak portu zamkniecia to ustawiamy port domyslny
                port = CloseListener.DEFAULT_PORT;
            }
            this.config.setClosePort(port);
        } else if (parameter.compareToIgnoreCase("TrybNoviCloud") == 0) {
            if (!value.isEmpty()) {
                // "true" in any case sets the mode on; any other value sets it off.
                if (value.compareToIgnoreCase("true") == 0) {
                    this.config.setNoviCloudMode(true);
                } else {
                    this.config.setNoviCloudMode(false);
                }
            }
        } else if (parameter.compareToIgnoreCase("UpgradeTimeLimit") == 0) {
            if (!value.isEmpty()) {
                // Stored as text; no parsing happens here.
                this.config.setUpgradeTimeLimit(value.trim());
            }
        }
    }

    //Tworzy katalog, jesli nie istnieje
    private void ensureDirectory(String dir) {
        // Skips null and empty paths. mkdirs also creates missing parent folders. Only a thrown
        // exception ends the process, with status 0.
        if (dir == null) {
            return;
        }
        if (dir.isEmpty()) {
            return;
        }
        try {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }
    }

    /**
     * Sets up LogManager with the configured directory, file count, size limit, FINEST level and
     * encryption flag, then logs the version, JVM and OS properties and the configuration. It
     * relies on loadConfig having rejected missing required values, since String.concat needs
     * non-null arguments.
     */
    private void logStartupInfo() {

        //Logger
        LogManager.init(
                config.getLogDir(),
                config.getLogFileCount(),
                config.getLogMaxSize(),
                Level.FINEST, this.config.isEncryptLog());
        logger = LogManager.getLogger();

        logger.log(Level.INFO, "Rozpoczecie pracy, wersja: ".concat(ApplicationInfo.getVersionString()));
        logger.log(Level.INFO, "Wersja JVM: ".concat(System.getProperty("java.vendor")).concat(" ").concat(System.getProperty("java.version")));
        logger.log(Level.INFO, "System operacyjny: ".concat(System.getProperty("os.name")).concat(" ").concat(System.getProperty("os.arch")));
        logger.log(Level.INFO, "os.arch: ".concat(System.getProperty("os.arch")));

        logger.log(Level.INFO, "file.encoding: ".concat(System.getProperty("file.encoding")));
        logger.log(Level.INFO, "sun.jnu.encoding: ".concat(System.getProperty("sun.jnu.encoding")));
        logger.log(Level.INFO, "sun.io.unicode.encoding: ".concat(System.getProperty("sun.io.unicode.encoding")));
        logger.log(Level.INFO, "user.country: ".concat(String.valueOf(System.getProperty("user.country"))));
        logger.log(Level.INFO, "user.language: ".concat(System.getProperty("user.language")));
        logger.log(Level.INFO, "sun.management.compiler: ".concat(System.getProperty("sun.management.compiler")));
        logger.log(Level.INFO, "sun.arch.data.model: ".concat(System.getProperty("sun.arch.data.model")));

        logger.log(Level.INFO, "---=== Konfiguracja ===---");
        logger.log(Level.INFO, "Adres: ".concat(this.config.getAddress()));
        logger.log(Level.INFO, "Port: ".concat(String.valueOf(this.config.getPort())));
        logger.log(Level.INFO, "Port zamkniecia: ".concat(String.valueOf(this.config.getClosePort())));
        logger.log(Level.INFO, "Sciezka log: ".concat(this.config.getLogDir()));
        logger.log(Level.INFO, "Sciezka init: ".concat(this.config.getInitDir()));
        logger.log(Level.INFO, "Sciezka faktury: ".concat(this.config.getInvoiceDir()));
        logger.log(Level.INFO, "Sciezka faktur wsadowych: ".concat(String.valueOf(this.config.getInvoiceBatchDir())));
        logger.log(Level.INFO, "Sciezka klucza publicznego KSeF: ".concat(this.config.getPublicKeyPath()));
        logger.log(Level.INFO, "Maksymalny rozmiar pliku logu: ".concat(String.valueOf(this.config.getLogMaxSize())));
        logger.log(Level.INFO, "Maksymalna ilosc plikow logu: ".concat(String.valueOf(this.config.getLogFileCount())));
        logger.log(Level.INFO, "Sterownik do bazy danych: ".concat(this.config.getDbDrivers()));
        logger.log(Level.INFO, "Polaczenie do bazy danych: ".concat(this.config.getDbConnectString()));
        logger.log(Level.INFO, "Uzytkownik bazy danych: ".concat(this.config.getDbUser()));
        logger.log(Level.INFO, "Serial bazy danych: ".concat(this.config.getDbSerial()));
    }

    /**
     * The base directory is the config path up to and including its last separator, for example
     * "/opt/k/s.cfg" gives "/opt/k/" and the upgrade directory "/opt/k/upgradesklep/". A bare file
     * name with no separator throws. mkdir creates only the final folder.
     */
    private void resolveBaseDir() throws Exception {
        int start = this.configFile.lastIndexOf(File.separator);
        if (start > -1) {
            this.baseDir = this.configFile.substring(0, start + 1);
            this.upgradeDir = this.baseDir.concat("upgradesklep").concat(System.getProperty("file.separator"));
            File upgrade = new File(this.upgradeDir);
            if (!upgrade.exists()) {
                //Tworzenie katalogu
                upgrade.mkdir();
            }
        } else {
            throw new Exception("Nie mozna ustalic katalogu bazowego na podstawie: ".concat(this.configFile));
        }
    }

}
