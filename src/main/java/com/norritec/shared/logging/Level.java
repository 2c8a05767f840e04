package com.norritec.shared.logging;

/**
 * The framework's log levels, from the most to the least verbose.
 */
public enum Level {
    DEBUG(org.apache.logging.log4j.Level.DEBUG),
    INFO(org.apache.logging.log4j.Level.INFO),
    WARN(org.apache.logging.log4j.Level.WARN),
    ERROR(org.apache.logging.log4j.Level.ERROR),
    FATAL(org.apache.logging.log4j.Level.FATAL);

    private final org.apache.logging.log4j.Level log4jLevel;

    Level(org.apache.logging.log4j.Level log4jLevel) {
        this.log4jLevel = log4jLevel;
    }

    /**
     * TRACE and ALL map to DEBUG; OFF maps to FATAL.
     */
    public static Level from(org.apache.logging.log4j.Level log4jLevel) {
        Level[] levels = values();
        for (int i = levels.length - 1; i >= 0; i--) {
            if (log4jLevel.isMoreSpecificThan(levels[i].log4jLevel)) {
                return levels[i];
            }
        }
        return DEBUG;
    }

    public org.apache.logging.log4j.Level getLog4jLevel() {
        return log4jLevel;
    }

    /**
     * Whether a logger at this level writes a message of the given level.
     */
    public boolean shouldLog(Level messageLevel) {
        return messageLevel.compareTo(this) >= 0;
    }
}
