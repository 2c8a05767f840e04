/*
 * Checks that the slf4j logger Velocity gets from OuafVelocityLogger formats "{}" arguments and
 * writes through the framework logger of the same name. That framework logger's per-thread level
 * decides whether a message is written, which capture and inOtherThread from LoggerFactoryTest
 * make visible.
 */
package com.norritec.shared.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OuafVelocityLoggerTest {

    @Test
    void j22Slf4jLoggersWriteThroughFrameworkLoggers() throws Throwable {
        org.slf4j.Logger velocityLogger = OuafVelocityLogger.getLogger();
        // getLogger returns the very instance the slf4j factory gives for this class.
        assertSame(org.slf4j.LoggerFactory.getLogger(OuafVelocityLogger.class), velocityLogger);
        Logger framework = LoggerFactory.getLogger(OuafVelocityLogger.class);
        String out = LoggerFactoryTest.capture(OuafVelocityLogger.class.getName(), () -> {
            // The placeholders are filled in order, giving "a 1 b 2".
            velocityLogger.debug("a {} b {}", 1, 2);
            framework.setLevel(Level.ERROR);
            assertFalse(velocityLogger.isWarnEnabled());
            // On a fresh thread WARN is still enabled, because ERROR was set only for the test
            // thread.
            assertTrue(LoggerFactoryTest.<Boolean>inOtherThread(velocityLogger::isWarnEnabled));
            velocityLogger.warn("hidden {}", 3);
            velocityLogger.error("e {}", "z");
            framework.setLevel(Level.DEBUG);
        });
        assertEquals("DEBUG a 1 b 2\nERROR e z\n", out);
    }
}
