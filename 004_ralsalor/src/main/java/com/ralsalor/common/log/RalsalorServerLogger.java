package com.ralsalor.common.log;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A logger over java.util.logging. Messages are given as keys of the logger's
 * {@link RalsalorLogger.MessagesBundles} bundle with their arguments; the
 * "NoExternalization" forms log their text as it is.
 */
public class RalsalorServerLogger implements RalsalorLogger {

    /**
     * Formats a key of the logger's bundle with its arguments.
     */
    public static class Formatter {
        private final ResourceBundle bundle;

        Formatter(MessagesBundles messagesBundle) {
            bundle = ResourceBundle.getBundle(messagesBundle.getBundleName());
        }

        /**
         * @param key the message key
         * @param args the arguments of the message's {0}, {1}... placeholders
         * @return the formatted text; the key itself when the bundle lacks it
         */
        public String format(String key, Object... args) {
            String pattern;
            try {
                pattern = bundle.getString(key);
            } catch (MissingResourceException e) {
                return args.length == 0 ? key : key + " " + java.util.Arrays.toString(args);
            }
            return args.length == 0 ? pattern : MessageFormat.format(pattern, args);
        }
    }

    private final Logger logger;
    private final Formatter formatter;

    public RalsalorServerLogger(Class<?> loggingClass, MessagesBundles messagesBundle) {
        logger = Logger.getLogger(loggingClass.getName());
        formatter = new Formatter(messagesBundle);
    }

    public Logger getLogger() {
        return logger;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    public void debug(String method, String message) {
        logger.logp(Level.FINE, logger.getName(), method, message);
    }

    public void debug(Throwable t, String method, String message) {
        logger.logp(Level.FINE, logger.getName(), method, message, t);
    }

    public void info(String method, String key, Object... args) {
        log(Level.INFO, null, method, key, args);
    }

    public void info(Throwable t, String method, String key, Object... args) {
        log(Level.INFO, t, method, key, args);
    }

    public void warn(String method, String key, Object... args) {
        log(Level.WARNING, null, method, key, args);
    }

    public void warn(Throwable t, String method, String key, Object... args) {
        log(Level.WARNING, t, method, key, args);
    }

    public void error(String method, String key, Object... args) {
        log(Level.SEVERE, null, method, key, args);
    }

    public void error(Throwable t, String method, String key, Object... args) {
        log(Level.SEVERE, t, method, key, args);
    }

    public void infoNoExternalization(String method, String message) {
        logger.logp(Level.INFO, logger.getName(), method, message);
    }

    public void warnNoExternalization(String method, String message) {
        logger.logp(Level.WARNING, logger.getName(), method, message);
    }

    public void errorNoExternalization(String method, String message) {
        logger.logp(Level.SEVERE, logger.getName(), method, message);
    }

    private void log(Level level, Throwable t, String method, String key, Object... args) {
        if (logger.isLoggable(level)) {
            logger.logp(level, logger.getName(), method, formatter.format(key, args), t);
        }
    }
}
