/*
 * Wraps a log4j logger and registers itself with LoggerFactory when built. Each logging call first
 * works out an effective Level for the current thread and checks it with Level.shouldLog. That
 * Level comes from a per-thread override held in SharedThreadlocalStorage, then from defaultLevel,
 * then from log4j's own level. setLevel writes only the per-thread override, storing null when the
 * requested level matches the fallback, so getLevel falls through again. The start/time helper
 * pairs measure with System.nanoTime and report milliseconds.
 */
package com.norritec.shared.logging;

import com.norritec.shared.context.SharedThreadlocalStorage;

import org.apache.commons.logging.Log;
import org.apache.logging.log4j.LogManager;

public class FrameworkLogger implements Logger, Log {

    /**
     * Divisor from nanoseconds to milliseconds; for example, 2,500,000 ns elapsed gives 2.5 ms.
     */
    private static final double NANOS_PER_MILLI = 1000000.0d;

    /**
     * Null means getLevel falls back to log4j's level; a non-null value ranks below any thread
     * override.
     */
    private Level defaultLevel;
    private org.apache.logging.log4j.Logger wrappedLogger;

    /**
     * Registers under the class key and in the log4j-backed list, so LoggerFactory can find this
     * instance by either route.
     */
    public FrameworkLogger(Class clazz) {
        wrappedLogger = LogManager.getLogger(clazz);
        LoggerFactory.addLogger(clazz, this);
        LoggerFactory.addLog4jLogger(this);
    }

    public FrameworkLogger(String name) {
        wrappedLogger = LogManager.getLogger(name);
        LoggerFactory.addLogger(name, this);
        LoggerFactory.addLog4jLogger(this);
    }

    /**
     * Wraps an existing log4j logger; it is added to the log4j-backed list only, with no name or
     * class key.
     */
    public FrameworkLogger(org.apache.logging.log4j.Logger log4jLogger) {
        wrappedLogger = log4jLogger;
        LoggerFactory.addLog4jLogger(this);
    }

    @Override
    public double infoTime(Object message, long startNanos) {
        double elapsed = getElapsedTime(startNanos);
        String elapsedString = LoggerFactory.getElapsedString(elapsed);
        info(message + ", time " + elapsedString);
        return elapsed;
    }

    /**
     * The level is resolved again on every call, so a thread override set by setLevel takes effect
     * right away.
     */
    private boolean shouldLogLevel(Level messageLevel) {
        Level level = getLevel();
        return level.shouldLog(messageLevel);
    }

    @Override
    public void debug(Object message) {
        if (shouldLogLevel(Level.DEBUG)) {
            wrappedLogger.debug(message);
        }
    }

    @Override
    public void debug(Object message, Throwable exception) {
        if (shouldLogLevel(Level.DEBUG)) {
            wrappedLogger.debug(message, exception);
        }
    }

    @Override
    public void error(Object message) {
        if (shouldLogLevel(Level.ERROR)) {
            wrappedLogger.error(message);
        }
    }

    @Override
    public void error(Object message, Throwable exception) {
        if (shouldLogLevel(Level.ERROR)) {
            wrappedLogger.error(message, exception);
        }
    }

    @Override
    public void fatal(Object message) {
        if (shouldLogLevel(Level.FATAL)) {
            wrappedLogger.fatal(message);
        }
    }

    @Override
    public void fatal(Object message, Throwable e) {
        if (shouldLogLevel(Level.FATAL)) {
            wrappedLogger.fatal(message, e);
        }
    }

    @Override
    public void info(Object message) {
        if (shouldLogLevel(Level.INFO)) {
            wrappedLogger.info(message);
        }
    }

    public void info(Object message, Throwable exception) {
        if (shouldLogLevel(Level.INFO)) {
            wrappedLogger.info(message, exception);
        }
    }

    @Override
    public void warn(Object message) {
        if (shouldLogLevel(Level.WARN)) {
            wrappedLogger.warn(message);
        }
    }

    @Override
    public void warn(Object message, Throwable e) {
        if (shouldLogLevel(Level.WARN)) {
            wrappedLogger.warn(message, e);
        }
    }

    @Override
    public boolean isDebugEnabled() {
        return wrappedLogger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return wrappedLogger.isInfoEnabled();
    }

    public boolean isErrorEnabled() {
        return wrappedLogger.isEnabled(org.apache.logging.log4j.Level.ERROR);
    }

    public boolean isFatalEnabled() {
        return wrappedLogger.isEnabled(org.apache.logging.log4j.Level.FATAL);
    }

    public boolean isWarnEnabled() {
        return wrappedLogger.isEnabled(org.apache.logging.log4j.Level.WARN);
    }

    @Override
    public long getTime() {
        return System.nanoTime();
    }

    @Override
    public long debugStart(Object message) {
        debug(message);
        return getTime();
    }

    @Override
    public long infoStart(Object message) {
        info(message);
        return getTime();
    }

    @Override
    public double getElapsedTime(long start) {
        long elapsedNanos = System.nanoTime() - start;
        // convert to milliseconds
        return elapsedNanos / NANOS_PER_MILLI;
    }

    @Override
    public double debugTime(Object message, long startNanos) {
        double elapsed = getElapsedTime(startNanos);
        String elapsedString = LoggerFactory.getElapsedString(elapsed);
        debug(message + ", time " + elapsedString);
        return elapsed;
    }

    public boolean isTraceEnabled() {
        // Trace is mapped onto DEBUG here, in the check, in trace() and in log4j.
        return wrappedLogger.isEnabled(org.apache.logging.log4j.Level.DEBUG);
    }

    public void trace(Object message) {
        if (shouldLogLevel(Level.DEBUG)) {
            wrappedLogger.debug(message);
        }
    }

    public void trace(Object message, Throwable exception) {
        if (shouldLogLevel(Level.DEBUG)) {
            wrappedLogger.debug(message, exception);
        }
    }
    
    
    @Override
    public Level getLevel() {
        SharedThreadlocalStorage.SharedValues values = SharedThreadlocalStorage.getSharedValues();
        Level threadOverrideLevel = (values != null) ? values.getLogLevel(this) : null;
        if (threadOverrideLevel == null) {
            return defaultLevel != null ? defaultLevel : Level.from(wrappedLogger.getLevel());
        }
        return threadOverrideLevel;
    }

    @Override
    public void setLevel(Level newLevel) {
        Level levelToSet = newLevel;
        if (defaultLevel != null) {
            if (defaultLevel.equals(newLevel)) {
                levelToSet = null;
            }
        } else if (wrappedLogger.getLevel().equals(newLevel.getLog4jLevel())) {
            levelToSet = null;
        }
        SharedThreadlocalStorage.SharedValues values = SharedThreadlocalStorage.getSharedValues();
        if (values == null) {
            return;
        }
        values.setLogLevel(this, levelToSet);
    }

    public org.apache.logging.log4j.Logger getLog4jLogger() {
        return wrappedLogger;
    }
    
    /**
     * A level equal to log4j's clears defaultLevel, as setLevel clears its override.
     */
    public void setDefaultLevel(Level defaultLevel) {
        // Thread overrides still win over whatever is stored here.
        if (!wrappedLogger.getLevel().equals(defaultLevel.getLog4jLevel())) {
            this.defaultLevel = defaultLevel;
        } else {
            this.defaultLevel = null;
        }
        
    }
    
    /**
     * Only defaultLevel is cleared; per-thread overrides held in SharedThreadlocalStorage stay.
     */
    public void reset() {
        defaultLevel = null;
    }
    
}
