package com.norritec.shared.context;

import com.norritec.shared.logging.FrameworkLogger;
import com.norritec.shared.logging.Level;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the calling thread only.
 */
public final class SharedThreadlocalStorage {

    private static final ThreadLocal<SharedValues> SHARED_VALUES = ThreadLocal.withInitial(SharedValues::new);

    private SharedThreadlocalStorage() {
        // utility class
    }

    /**
     * Never null: a thread gets its own values on first use.
     */
    public static SharedValues getSharedValues() {
        return SHARED_VALUES.get();
    }

    public static final class SharedValues {
        private final Map<FrameworkLogger, Level> logLevels = new HashMap<FrameworkLogger, Level>();
        private Object sqlLogState;

        public Level getLogLevel(FrameworkLogger logger) {
            return logLevels.get(logger);
        }

        /**
         * A null level clears the logger's override.
         */
        public void setLogLevel(FrameworkLogger logger, Level level) {
            if (level == null) {
                logLevels.remove(logger);
            } else {
                logLevels.put(logger, level);
            }
        }

        public Object getSQLLogState() {
            return sqlLogState;
        }

        public void setSQLLogState(Object sqlLogState) {
            this.sqlLogState = sqlLogState;
        }
    }
}
