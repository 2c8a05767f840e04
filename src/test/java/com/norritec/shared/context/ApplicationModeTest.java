/*
 * Checks how ApplicationMode's flags follow the run mode. With no mode set the application is
 * neither standalone nor an update blocker; STANDALONE supports updates and is no EJB client;
 * WEB_APP is an EJB client without update support. The mode is static state seen by other tests,
 * so the saved value is restored in finally even when an assertion fails.
 */
package com.norritec.shared.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ApplicationModeTest {

    @Test
    void j17RunModeAndFlags() {
        ApplicationRunMode saved = ApplicationMode.getRunMode();
        try {
            // The L2 cache mode is expected to be OFF before any run mode is changed here.
            assertEquals(L2CacheMode.OFF, ApplicationMode.getL2CacheMode());
            ApplicationMode.setRunMode(null);
            assertFalse(ApplicationMode.isStandalone());
            assertTrue(ApplicationMode.supportsUpdates());

            ApplicationMode.setRunMode(ApplicationRunMode.STANDALONE);
            assertTrue(ApplicationMode.isStandalone());
            assertTrue(ApplicationMode.supportsUpdates());
            assertFalse(ApplicationMode.isEJBClient());

            ApplicationMode.setRunMode(ApplicationRunMode.WEB_APP);
            assertEquals(ApplicationRunMode.WEB_APP, ApplicationMode.getRunMode());
            assertFalse(ApplicationMode.isStandalone());
            assertFalse(ApplicationMode.supportsUpdates());
            assertTrue(ApplicationMode.isEJBClient());
        }
        finally {
            ApplicationMode.setRunMode(saved);
        }
    }
}
