/*
 * Application logger handed out by LogManager; a thin front over java.util.logging.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AppLogger {

    private final Logger logger;

    AppLogger(Logger logger) {
        this.logger = logger;
    }

    public void log(Level level, String message) {
        logger.log(level, message);
    }

    public void log(Level level, String message, Throwable thrown) {
        logger.log(level, message, thrown);
    }

    /** With console set, the message is also printed to standard output. */
    public void log(Level level, String message, boolean console) {
        logger.log(level, message);
        if (console) {
            System.out.println(message);
        }
    }

    /** Logs the message followed by the exception's stack trace. */
    public void logException(Level level, String message, Throwable thrown) {
        logger.log(level, message, thrown);
    }
}
