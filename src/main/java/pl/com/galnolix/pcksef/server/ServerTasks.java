/*
 * Holder of the server's background tasks: a scheduled executor started and stopped with the
 * server by ServiceManager.
 */
package pl.com.galnolix.pcksef.server;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;

import unnamed.AppLogger;

public class ServerTasks {

    private final AppLogger logger;
    private ScheduledExecutorService executor;

    public ServerTasks(AppLogger logger) {
        this.logger = logger;
    }

    public void start() {
        executor = Executors.newSingleThreadScheduledExecutor();
        logger.log(Level.INFO, "Uruchomienie zadan w tle.");
    }

    /** Cancels pending tasks; a running one is interrupted. */
    public void stop() {
        if (executor != null) {
            executor.shutdownNow();
            logger.log(Level.INFO, "Zatrzymanie zadan w tle.");
        }
    }
}
