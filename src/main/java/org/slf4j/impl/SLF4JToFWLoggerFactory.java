/*
 * Serves SLF4J loggers by fetching framework loggers from LoggerFactory, wrapping each in an
 * SLF4JToFWLoggerAdapter and caching one adapter per name.
 */
package org.slf4j.impl;

import com.norritec.shared.logging.FrameworkLogger;
import com.norritec.shared.logging.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public class SLF4JToFWLoggerFactory implements ILoggerFactory {

    private final ConcurrentMap<String, Logger> loggerMap;

    /**
     * Package-private, so only code in org.slf4j.impl constructs it.
     */
    SLF4JToFWLoggerFactory() {

        loggerMap = new ConcurrentHashMap<>();

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.ILoggerFactory#getLogger(java.lang.String)
     */
    @Override
    public Logger getLogger(final String name) {
        // A cache hit returns the stored adapter without asking LoggerFactory again; the cast
        // requires LoggerFactory to return a FrameworkLogger for the name.
        Logger cachedLogger = loggerMap.get(name);
        if(cachedLogger == null) {
            FrameworkLogger fwLogger = (FrameworkLogger) LoggerFactory.getLogger(name);
            cachedLogger = new SLF4JToFWLoggerAdapter(fwLogger, name);
            loggerMap.put(name, cachedLogger);
        }
        return cachedLogger;
        
    }

}
