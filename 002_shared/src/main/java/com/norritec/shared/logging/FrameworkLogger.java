package com.norritec.shared.logging;

import com.norritec.shared.context.SharedThreadlocalStorage;

import org.apache.commons.logging.Log;

/**
 * Wraps a log4j logger; every message is gated by getLevel, so a stored or default level can raise
 * or lower output without changing log4j configuration.
 */
public class FrameworkLogger implements Logger, Log
{
    private static final double NANOS_PER_MILLI = 1000000D;
    private Level defaultLevel;
    private org.apache.log4j.Logger wrappedLogger;

    public FrameworkLogger(Class clazz)
    {
        // wrappedLogger is assigned before registering, because registration keys on
        // getLog4jLogger and may call setDefaultLevel, which reads it.
        wrappedLogger = org.apache.log4j.Logger.getLogger(clazz);
        LoggerFactory.addLogger(clazz, this);
        LoggerFactory.addLog4jLogger(this);
    }

    public FrameworkLogger(String name)
    {
        wrappedLogger = org.apache.log4j.Logger.getLogger(name);
        LoggerFactory.addLogger(name, this);
        LoggerFactory.addLog4jLogger(this);
    }

    public FrameworkLogger(org.apache.log4j.Logger log4jLogger)
    {
        // Registered only by log4j logger, not by name, and this path never takes the lock on the
        // name map.
        wrappedLogger = log4jLogger;
        LoggerFactory.addLog4jLogger(this);
    }

    public double infoTime(Object message, long startTime)
    {
        // Elapsed time is taken before the message is built and logged, so logging cost is not
        // included.
        double elapsed = getElapsedTime(startTime);
        String timeString = LoggerFactory.getElapsedString(elapsed);
        info(message + ", time " + timeString);
        return elapsed;
    }

    private boolean shouldLogLevel(Level level)
    {
        Level currentLevel = getLevel();
        return currentLevel.shouldLog(level);
    }

    public void debug(Object message)
    {
        if (shouldLogLevel(Level.DEBUG))
        {
            wrappedLogger.debug(message);
        }
    }

    public void debug(Object message, Throwable exception)
    {
        if (shouldLogLevel(Level.DEBUG))
        {
            wrappedLogger.debug(message, exception);
        }
    }

    public void error(Object message)
    {
        if (shouldLogLevel(Level.ERROR))
        {
            wrappedLogger.error(message);
        }
    }

    public void error(Object message, Throwable exception)
    {
        if (shouldLogLevel(Level.ERROR))
        {
            wrappedLogger.error(message, exception);
        }
    }

    public void fatal(Object message)
    {
        if (shouldLogLevel(Level.FATAL))
        {
            wrappedLogger.fatal(message);
        }
    }

    public void fatal(Object message, Throwable e)
    {
        if (shouldLogLevel(Level.FATAL))
        {
            wrappedLogger.fatal(message, e);
        }
    }

    public void info(Object message)
    {
        if (shouldLogLevel(Level.INFO))
        {
            wrappedLogger.info(message);
        }
    }

    public void info(Object message, Throwable exception)
    {
        if (shouldLogLevel(Level.INFO))
        {
            wrappedLogger.info(message, exception);
        }
    }

    public void warn(Object message)
    {
        if (shouldLogLevel(Level.WARN))
        {
            wrappedLogger.warn(message);
        }
    }

    public void warn(Object message, Throwable e)
    {
        if (shouldLogLevel(Level.WARN))
        {
            wrappedLogger.warn(message, e);
        }
    }

    /**
     * Consults only the log4j level, ignoring any stored or default level that debug() honours.
     */
    public boolean isDebugEnabled()
    {
        return wrappedLogger.isDebugEnabled();
    }

    public boolean isInfoEnabled()
    {
        return wrappedLogger.isInfoEnabled();
    }

    public boolean isErrorEnabled()
    {
        return wrappedLogger.isEnabledFor(org.apache.log4j.Level.ERROR);
    }

    public boolean isFatalEnabled()
    {
        return wrappedLogger.isEnabledFor(org.apache.log4j.Level.FATAL);
    }

    public boolean isWarnEnabled()
    {
        return wrappedLogger.isEnabledFor(org.apache.log4j.Level.WARN);
    }

    public long getTime()
    {
        return System.nanoTime();
    }

    public long debugStart(Object message)
    {
        debug(message);
        return getTime();
    }

    public long infoStart(Object message)
    {
        info(message);
        return getTime();
    }

    public double getElapsedTime(long startTime)
    {
        long elapsedTime = System.nanoTime() - startTime;
        // Nanoseconds to fractional milliseconds; 2,500,000 ns gives 2.5.
        double millis = elapsedTime / NANOS_PER_MILLI;
        return millis;
    }

    public double debugTime(Object message, long startTime)
    {
        double elapsed = getElapsedTime(startTime);
        String timeString = LoggerFactory.getElapsedString(elapsed);
        debug(message + ", time " + timeString);
        return elapsed;
    }


    // trace output is mapped onto the DEBUG level
    public boolean isTraceEnabled()
    {
        return wrappedLogger.isEnabledFor(org.apache.log4j.Level.DEBUG);
    }


    public void trace(Object message)
    {
        if (shouldLogLevel(Level.DEBUG))
        {
            wrappedLogger.debug(message);
        }
    }


    public void trace(Object message, Throwable exception)
    {
        if (shouldLogLevel(Level.DEBUG))
        {
            wrappedLogger.debug(message, exception);
        }
    }

    /**
     * Precedence is the level stored in the shared values, then defaultLevel, then the effective
     * log4j level; without shared values only the last two apply.
     */
    public Level getLevel()
    {
        SharedThreadlocalStorage.SharedValues sharedValues = SharedThreadlocalStorage.getSharedValues();
        Level threadOverrideLevel = sharedValues != null ? sharedValues.getLogLevel(this) : null;
        if (threadOverrideLevel == null)
        {
            return defaultLevel != null ? defaultLevel : Level.from(wrappedLogger.getEffectiveLevel());
        }
        else
        {
            return threadOverrideLevel;
        }
    }
    
    /**
     * Stores the level in the shared values rather than in log4j or defaultLevel, so the
     * is*Enabled methods do not see it.
     */
    public void setLevel(Level level)
    {
        Level levelToSet = level;
        if (defaultLevel != null)
        {
            if (defaultLevel.equals(level))
            {
                levelToSet = null; // no point in tracking a level equal to the default
            }
        }
        else
        {
            if (wrappedLogger.getEffectiveLevel().equals(level.getLog4jLevel()))
            {
                levelToSet = null; // no point in tracking a level equal to the effective one
            }
        }

        SharedThreadlocalStorage.SharedValues sharedValues = SharedThreadlocalStorage.getSharedValues();

        //otherwise, we're just going to drop it on the floor.
        if (sharedValues == null)
        {
            return;
        }

        sharedValues.setLogLevel(this, levelToSet); // this is null if there is no point in tracking this
        
    }

    protected org.apache.log4j.Logger getLog4jLogger()
    {
        return wrappedLogger;
    }
    
    public void setDefaultLevel(Level level)
    {
        // A level equal to the effective log4j level is not recorded, and any previous
        // defaultLevel is then kept, not cleared.
        if (!wrappedLogger.getEffectiveLevel().equals(level.getLog4jLevel()))
        {
            this.defaultLevel = level;
        }
        
    }

    public void reset()
    {
        // Afterwards getLevel falls back to the effective log4j level unless a level is stored in
        // the shared values.
        defaultLevel = null;        
    }
}
