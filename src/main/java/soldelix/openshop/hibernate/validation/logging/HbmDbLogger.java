/*
 * Sets up a java.util.logging logger named hbmdb.logger from a classpath properties file, then
 * sends every level-specific call through one private method that writes the message text, with an
 * optional throwable. The constructor assigns the logger on both its success and failure paths, so
 * every public method can write through it.
 */
package soldelix.openshop.hibernate.validation.logging;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import net.sf.hibernate.cfg.Environment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Instantiates a logger using the Java Logging framework.
 * <br>
 * Formats the log messages.
 */
public class HbmDbLogger {

    private static final Log log = LogFactory.getLog(HbmDbLogger.class);

    private Logger logger = null;
    private String propertyFileName = "log4hbmdb.properties"; 
    
    public HbmDbLogger() {
        LogManager manager = LogManager.getLogManager();
        manager.addLogger(Logger.getLogger("hbmdb.logger"));

        try {
            // The thread's context class loader is tried first; only if it yields null does the
            // lookup fall back to Environment's own lookup, which resolves this slash-less name
            // relative to that class's package.
            InputStream inStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(propertyFileName);
            if (inStream == null) {
                inStream = Environment.class.getResourceAsStream(propertyFileName);
            }
            if (inStream == null) {
                // A missing file is raised as FileNotFoundException, an IOException, so it ends in
                // the same catch as a read failure.
                throw new FileNotFoundException("Properties file " + propertyFileName + " not found in classpath");
            }
            // readConfiguration resets the JVM-wide LogManager, so the file's settings reach all
            // loggers, not just this one.
            manager.readConfiguration(inStream);
            inStream.close();

            // Now get the Logger
            logger = manager.getLogger("hbmdb.logger");

        } catch (IOException ioe) {
            log.error("Could not read configuration file [" + propertyFileName + "] " +
                            "and instanciate logger.");
            // Without the file the logger keeps the JVM's default logging configuration.
            logger = Logger.getLogger("hbmdb.logger");
        }
    }

    public void info(Object message) {
        logMessage(Level.INFO, message, null);
    }

    public void info(Object message, Throwable t) {
        logMessage(Level.INFO, message, t);
    }

    public void debug(Object message) {
        // debug writes at CONFIG, since java.util.logging has no DEBUG level.
        logMessage(Level.CONFIG, message, null);
    }

    public void config(Object message, Throwable t) {
        logMessage(Level.CONFIG, message, t);
    }

    public void warn(Object message) {
        logMessage(Level.WARNING, message, null);
    }

    public void warn(Object message, Throwable t) {
        logMessage(Level.WARNING, message, t);
    }

    public void severe(Object message) {
        logMessage(Level.SEVERE, message, null);
    }

    public void severe(Object message, Throwable t) {
        logMessage(Level.SEVERE, message, t);
    }

    /**
     * Both branches log the message's toString(); for an HbmDbMessage that is its multi-line
     * formatted block. A null message throws NullPointerException.
     */
    private void logMessage(Level level, Object message, Throwable t) {
        if (message instanceof HbmDbMessage) {
            if (t!=null) {
                logger.log(level, ((HbmDbMessage) message).toString(), t);
            } else {
                logger.log(level, ((HbmDbMessage) message).toString());
            }
        } else {
            if (t!=null) {
                logger.log(level, message.toString(), t);
            } else {
                logger.log(level, message.toString());
            }
        }
    }
}
