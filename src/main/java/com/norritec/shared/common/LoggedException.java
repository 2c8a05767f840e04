package com.norritec.shared.common;

import com.norritec.shared.logging.Logger;

/**
 * An unchecked exception whose message has been logged at error level when it was made; callers
 * throw what the factory methods return.
 */
public class LoggedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LoggedException(String message) {
        super(message);
    }

    public LoggedException(String message, Throwable cause) {
        super(message, cause);
    }

    public static LoggedException raised(Logger logger, String message) {
        logger.error(message);
        return new LoggedException(message);
    }

    public static LoggedException wrap(Logger logger, String message, Throwable cause) {
        logger.error(message, cause);
        return new LoggedException(message, cause);
    }

    public static LoggedException wrap(String message, Throwable cause) {
        return new LoggedException(message, cause);
    }
}
