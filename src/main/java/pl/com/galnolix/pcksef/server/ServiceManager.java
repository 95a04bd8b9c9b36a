/*
 * Owns the running server: the HTTP server with the invoice endpoint, the background tasks and
 * the database pool. initialize builds the single instance and binds the HTTP port, start serves
 * requests, stop releases everything so the process can end.
 */
package pl.com.galnolix.pcksef.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.DbSessionFactory;
import unnamed.InvoiceSendEndpoint;

public class ServiceManager {

    /** HTTP path of the invoice send endpoint. */
    public static final String INVOICE_SEND_PATH = "/invoice/send";

    private static ServiceManager instance = null;

    private final ServerConfig config;
    private final DbSessionFactory dbPool;
    private final ServerTasks tasks;
    private final AppLogger logger;
    private HttpServer httpServer;

    private ServiceManager(ServerConfig config, DbSessionFactory dbPool, ServerTasks tasks, AppLogger logger) {
        this.config = config;
        this.dbPool = dbPool;
        this.tasks = tasks;
        this.logger = logger;
    }

    /**
     * Returns false, after closing the pool, when the HTTP port cannot be bound on
     * SERVER_ADDRESS:SERVER_PORT.
     */
    public static boolean initialize(ServerConfig config, DbSessionFactory dbPool, ServerTasks tasks,
            String launchParam, String baseDir, AppLogger logger) {
        ServiceManager manager = new ServiceManager(config, dbPool, tasks, logger);
        try {
            manager.httpServer = HttpServer.create(new InetSocketAddress(config.getAddress(), config.getPort()), 0);
        } catch (IOException | RuntimeException e) {
            logger.log(Level.SEVERE, "Nie mozna otworzyc portu HTTP " + config.getAddress() + ":" + config.getPort(), e);
            dbPool.close();
            return false;
        }
        manager.httpServer.createContext(INVOICE_SEND_PATH, new InvoiceSendEndpoint());
        instance = manager;
        return true;
    }

    public static ServiceManager getInstance() {
        return instance;
    }

    public ServerConfig getConfig() {
        return config;
    }

    public AppLogger getLogger() {
        return logger;
    }

    public DbSessionFactory getDbPool() {
        return dbPool;
    }

    public void start() {
        httpServer.start();
        tasks.start();
        logger.log(Level.INFO, "Serwer HTTP nasluchuje na " + config.getAddress() + ":" + config.getPort() + INVOICE_SEND_PATH);
    }

    public void stop() {
        httpServer.stop(0);
        tasks.stop();
        dbPool.close();
        logger.log(Level.INFO, "Serwer HTTP, zadania w tle i pula polaczen zostaly zamkniete.");
    }
}
