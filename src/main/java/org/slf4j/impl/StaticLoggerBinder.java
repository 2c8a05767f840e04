package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * The SLF4J 1.7 binding: SLF4J callers get their loggers from SLF4JToFWLoggerFactory, so they
 * write through the framework loggers.
 */
public final class StaticLoggerBinder implements LoggerFactoryBinder {

    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    /**
     * The SLF4J API version this binding is compiled against; read by SLF4J at binding time.
     */
    public static String REQUESTED_API_VERSION = "1.6.99";

    private static final String LOGGER_FACTORY_CLASS_STR = SLF4JToFWLoggerFactory.class.getName();

    private final ILoggerFactory loggerFactory = new SLF4JToFWLoggerFactory();

    private StaticLoggerBinder() {
    }

    public static StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    @Override
    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    @Override
    public String getLoggerFactoryClassStr() {
        return LOGGER_FACTORY_CLASS_STR;
    }
}
