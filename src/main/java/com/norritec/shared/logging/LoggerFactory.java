/*
 * Creates and caches FrameworkLogger wrappers, switches Hibernate SQL and bind-parameter logging
 * on and off, formats elapsed times, and reloads log4j from an override file. Two static maps
 * cache wrappers, one by logger name and one by log4j logger. The lookups only read them, while
 * addLogger and addLog4jLogger fill them. turnOnSQLLogging saves the original levels in an
 * SQLLogState kept in SharedThreadlocalStorage's shared values and raises the SQL logger to DEBUG,
 * plus each listed Hibernate type logger when bind parameters are included. turnOffSQLLogging
 * restores those levels and clears the state, so calls must alternate between on and off.
 */
package com.norritec.shared.logging;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.context.SharedThreadlocalStorage;
import com.norritec.shared.environ.ApplicationProperties;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.PropertyConfigurator;

public final class LoggerFactory
{
    //cache for logger lookup - by logger name
    private static Map<String, FrameworkLogger> loggers = new HashMap<String, FrameworkLogger>();
    /**
     * Lock order is loggers, then loggersByLog4jLogger: a name-based constructor takes the second
     * while the first is held, and nothing takes them in reverse.
     */
    private static Map<org.apache.logging.log4j.Logger, FrameworkLogger> loggersByLog4jLogger = new HashMap<org.apache.logging.log4j.Logger, FrameworkLogger>();
    /**
     * Prefixed with "spl." in addLogger to name the log4j logger whose level becomes the default
     * for each Hibernate type logger.
     */
    private static final String SPL_PARAM_LOG_KEY = "com.norritec.base.support.hibernatetypes";
    private static final String SQL_LOG_KEY = "org.hibernate.SQL";

    /**
     * Names of the bind-parameter loggers: turnOnSQLLogging raises each to DEBUG, and addLogger
     * gives each the default described there.
     */
    private static final Set<String> USED_HIBERNATE_TYPES;
    static
    {
        USED_HIBERNATE_TYPES = new HashSet<String>();
        USED_HIBERNATE_TYPES.add("org.hibernate.type.BigDecimalType");
        USED_HIBERNATE_TYPES.add("org.hibernate.type.StringType");
        USED_HIBERNATE_TYPES.add("org.hibernate.type.TextType");
        USED_HIBERNATE_TYPES.add("org.hibernate.type.LongType");
        USED_HIBERNATE_TYPES.add("org.hibernate.type.IntegerType");
        USED_HIBERNATE_TYPES.add("com.norritec.base.support.hibernatetypes.DateType");
        USED_HIBERNATE_TYPES.add("com.norritec.base.support.hibernatetypes.DateTimeType");
        USED_HIBERNATE_TYPES.add("com.norritec.base.support.hibernatetypes.TimeType");
    }

    private static final int SEC_IN_MIN = 60;
    private static final int MS_IN_SEC = 1000;
    /**
     * Also the threshold above which getElapsedString adds its minute and second suffix.
     */
    private static final int MS_IN_MIN = 60 * 1000; // 60 seconds * 1000 ms / second
    private static final int FRACTION_DIGITS = 3;

    private static Logger logger;

    /**
     * Placed after the map and set initializers, since static blocks run in text order and
     * getLogger needs loggers to be non-null by then.
     */
    static
    {
        logger = LoggerFactory.getLogger(LoggerFactory.class);
    }

    private LoggerFactory()
    {
    }

    public static Logger getLogger(Class clazz)
    {
        String name = clazz.getName();
        return getLogger(name);
    }

    public static Logger getLogger(String name)
    {
        synchronized (loggers)
        {
            // On a miss the new FrameworkLogger is returned without being put here; entries come
            // only from addLogger, so a later lookup by the same name finds it only after that has
            // been called.
            FrameworkLogger theLogger = loggers.get(name);
            if (theLogger != null)
            {
                return theLogger;
            }
            theLogger = new FrameworkLogger(name);
            return theLogger;
        }
    }

    public static Logger loggerLookupByLog4jName(String name)
    {
        // Resolved through LogManager before taking the lock, so the cache key is the log4j logger
        // object for that name; as in getLogger, a miss is not stored here, and only
        // addLog4jLogger fills this map.
        org.apache.logging.log4j.Logger log4jLogger = org.apache.logging.log4j.LogManager.getLogger(name);
        synchronized (loggersByLog4jLogger)
        {
            FrameworkLogger fwLogger = loggersByLog4jLogger.get(log4jLogger);
            if (fwLogger != null)
            {
                return fwLogger;
            }
            fwLogger = new FrameworkLogger(log4jLogger);
            return fwLogger;
        }
    }
    /**
     *
     * @param clazz -- the class that this logger will be associated with.
     * @param newLogger
     */
    public static void addLogger(Class clazz, FrameworkLogger newLogger)
    {
        synchronized(loggers)
        {
            // Keys by the fully qualified class name, the same key getLogger(Class) looks up, and
            // replaces any earlier entry.
            loggers.put(clazz.getName(), newLogger);
        }
    }

    /**
     *
     * @param name -- the name of the logger
     * @param newLogger
     */
    public static void addLogger(String name, FrameworkLogger newLogger)
    {
        synchronized (loggers)
        {
            if (isLoggerNameForHibernateType(name))
            {
                // Hibernate type loggers default to the level of
                // "spl.com.norritec.base.support.hibernatetypes", the SQL logger to
                // "spl.org.hibernate.SQL"; a default equal to the log4j level is not recorded.
                newLogger.setDefaultLevel(loggerLookupByLog4jName("spl." + SPL_PARAM_LOG_KEY).getLevel());
            }
            else if (SQL_LOG_KEY.equals(name))
            {
                newLogger.setDefaultLevel(loggerLookupByLog4jName("spl." + name).getLevel());
            }
            loggers.put(name, newLogger);
        }
    }

    public static void resetAll()
    {
        synchronized (loggers)
        {
            // Holds loggers for the whole loop, so concurrent addLogger or getLogger calls wait
            // until each cached logger has been reset.
            for (FrameworkLogger aLogger : loggers.values())
            {
                aLogger.reset();
            }
        }
    }

    protected static void addLog4jLogger(FrameworkLogger fwLogger)
    {
        synchronized (loggersByLog4jLogger)
        {
            loggersByLog4jLogger.put(fwLogger.getLog4jLogger(), fwLogger);
        }
    }

    public static boolean isLoggerNameForHibernateType(String name)
    {
        return USED_HIBERNATE_TYPES.contains(name);
    }

    private static SQLLogState getSQLState()
    {
        return (SQLLogState) SharedThreadlocalStorage.getSharedValues().getSQLLogState();
    }

    private static void setSQLState(SQLLogState newSQLState)
    {
        SharedThreadlocalStorage.getSharedValues().setSQLLogState(newSQLState);
    }

    public static void turnOnSQLLogging(boolean includeBindParams)
    {
        // A second call before turnOffSQLLogging throws here and leaves the first call's saved
        // levels in place.
        SQLLogState state = new SQLLogState();
        if (isLoggingSQL())
        {
            throw LoggedException.raised(logger, "Unable to nest SQL Logging.");
        }
        // The state is stored before any level changes; the levels saved into it are exactly what
        // turnOffSQLLogging restores.
        setSQLState(state);
        state.setIncludedParams(includeBindParams);

        Logger sqlLogger = loggerLookupByLog4jName(SQL_LOG_KEY);
        // Saves the SQL logger's current level before forcing it to DEBUG.
        state.setOriginalSQLLevel(sqlLogger.getLevel());
        sqlLogger.setLevel(Level.DEBUG);
        if (includeBindParams)
        {
            for (String name : USED_HIBERNATE_TYPES)
            {
                Logger paramLogger = loggerLookupByLog4jName(name);
                // Each saved level is keyed by type name, matching the loop in turnOffSQLLogging
                // that reads them back.
                state.setOriginalParamLevel(name, paramLogger.getLevel());
                paramLogger.setLevel(Level.DEBUG);
            }
        }
    }

    public static boolean isLoggingSQL()
    {
        return (getSQLState() != null);
    }

    public static boolean isLoggingSQLParameters()
    {
        SQLLogState state = getSQLState();
        return state != null && state.isIncludedParams();
    }

    public static void turnOffSQLLogging()
    {
        SQLLogState state = getSQLState();
        // Clears the state before the null check, so a failed call leaves nothing set, and a
        // successful one makes isLoggingSQL false before the levels are restored.
        setSQLState(null);
        if (state == null)
        {
            throw LoggedException.raised(logger, "No SQL Logging turned on-- unable to turn off");
        }
        Logger sqlLogger = loggerLookupByLog4jName(SQL_LOG_KEY);
        sqlLogger.setLevel(state.getOriginalSQLLevel());
        // Parameter levels are restored only when turnOnSQLLogging saved them; otherwise the state
        // holds no map to read from.
        if (state.isIncludedParams())
        {
            for (String name : USED_HIBERNATE_TYPES)
            {
                Logger paramLogger = loggerLookupByLog4jName(name);
                paramLogger.setLevel(state.getOriginalParamLevel(name));
            }
        }
    }

    /**
     * Formats elapsed milliseconds with exactly three decimals in the default locale and, above
     * one minute, adds whole minutes and leftover seconds. In an English locale 125500 gives
     * "125,500.000 ms(2 min 5.500 sec)", while exactly 60000 gets no suffix because the test is
     * strict.
     */
    public static String getElapsedString(double elapsed)
    {
        double millis = elapsed;
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(FRACTION_DIGITS);
        format.setMaximumFractionDigits(FRACTION_DIGITS);
        String string = format.format(millis) + " ms";
        if (millis > MS_IN_MIN)
        {
            string = string + "(";
            // 125500 / 1000 = 125.5 seconds, and modulo 60 that leaves 5.5.
            double seconds = (millis / MS_IN_SEC) % SEC_IN_MIN;
            // The cast applies to millis before the division, so this is integer division: 125500
            // / 60000 = 2.
            long minutes = (long) millis / MS_IN_MIN;
            if (minutes > 0)
            {
                string = string + minutes + " min ";
            }
            string = string + format.format(seconds);
            string = string + " sec";
            string = string + ")";
        }
        return string;
    }

	public static void overrideLog4JProperties()
	{
		// Returns with nothing changed when no override file exists or its properties fail to
		// load.
		File file = ApplicationProperties.getOverridePropertyFile("log4j.properties");
		if (file == null)
		{
			return;
		}
		Properties log4jProps = ApplicationProperties.loadExternalProperties( file );
		if (log4jProps == null)
		{
			return;
		}
		System.out.println("INFO: Loaded log4j.properties from external file " + file.getAbsolutePath());
    	// The flag is cleared before the global properties are added to the loaded set.
    	ApplicationProperties.enhanceLog4JProperties = false;
		ApplicationProperties.addGlobalPropertiesTo(log4jProps);
		// configure replaces the whole configuration, so appenders and levels from the earlier
		// configuration are not merged with the override.
		PropertyConfigurator.configure(log4jProps);
	}
    
    /**
     * Saved levels for one SQL logging session, created by each turnOnSQLLogging call and dropped
     * by turnOffSQLLogging.
     */
    private static class SQLLogState
    {
        private Level originalSQLLevel;
        private Map<String, Level>originalParamLevels;
        private Level originalSPLParamLevel;
        private boolean includedParams;


        protected Level getOriginalParamLevel(String name)
        {
            return originalParamLevels.get(name);
        }

        protected Level getOriginalSPLParamLevel()
        {
            return originalSPLParamLevel;
        }

        protected Level getOriginalSQLLevel()
        {
            return originalSQLLevel;
        }

        protected void setOriginalParamLevel(String name, Level originalParamLevel)
        {
            // Created on the first save, so the map stays null when bind parameters were not
            // included.
            if (originalParamLevels == null)
            {
                originalParamLevels = new HashMap<String, Level>();
            }
            originalParamLevels.put(name, originalParamLevel);
        }

        protected void setOriginalSPLParamLevel(Level originalSPLParamLevel)
        {
            this.originalSPLParamLevel = originalSPLParamLevel;
        }

        protected void setOriginalSQLLevel(Level originalSQLLevel)
        {
            this.originalSQLLevel = originalSQLLevel;
        }

        protected boolean isIncludedParams()
        {
            return includedParams;
        }

        protected void setIncludedParams(boolean includedParams)
        {
            this.includedParams = includedParams;
        }
    }
}
