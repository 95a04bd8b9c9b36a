/*
 * Sets up the application log: rotating files "pcksef<n>.log" in the log directory, at most count
 * files of at most maxSize bytes each. Before init, messages go to the console (stderr).
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LogManager {

    private static final Logger LOGGER = Logger.getLogger("pcksef");
    private static final AppLogger APP_LOGGER = new AppLogger(LOGGER);

    /**
     * Replaces any earlier handlers with a FileHandler. The encrypt flag is accepted but files
     * are written as plain text, since no configuration names a key for it.
     */
    public static void init(String dir, int count, long maxSize, Level level, boolean encrypt) {
        for (Handler old : LOGGER.getHandlers()) {
            LOGGER.removeHandler(old);
            old.close();
        }
        try {
            FileHandler handler = new FileHandler(new File(dir, "pcksef%g.log").getPath(),
                    (int) Math.min(maxSize, Integer.MAX_VALUE), count, true);
            handler.setEncoding("UTF-8");
            handler.setLevel(level);
            handler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord r) {
                    StringWriter trace = new StringWriter();
                    if (r.getThrown() != null) {
                        r.getThrown().printStackTrace(new PrintWriter(trace));
                    }
                    return String.format("%1$tF %1$tT.%1$tL %2$-7s %3$s%n%4$s",
                            r.getMillis(), r.getLevel(), formatMessage(r), trace);
                }
            });
            LOGGER.addHandler(handler);
            LOGGER.setUseParentHandlers(false);
            LOGGER.setLevel(level);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Nie mozna otworzyc pliku logu w katalogu " + dir, e);
        }
    }

    public static AppLogger getLogger() {
        return APP_LOGGER;
    }
}
