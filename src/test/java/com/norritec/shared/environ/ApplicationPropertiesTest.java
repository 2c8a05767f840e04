/*
 * Tests the static application properties: loading spl.properties from the class path with system
 * properties taking precedence and logger entries applied to log4j, the typed getters, put and
 * remove, the set-once file usage and override directory settings, and an override file under
 * SPLEBASE. The properties are loaded separately for each run mode and kept in static state, so
 * tests restore what they change in finally blocks. The override case starts main in another JVM
 * with its own environment and compares only the lines main prints with the "=> " prefix.
 */
package com.norritec.shared.environ;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norritec.shared.common.JavaRunner;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.context.ApplicationMode;
import com.norritec.shared.context.ApplicationRunMode;
import com.norritec.shared.environ.ApplicationProperties.PropertyFileUsage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationPropertiesTest {

    @Test
    void j15LoadsClasspathFileUnderSystemPropertiesAndConfiguresLog4j() {
        // The logger is first set to ERROR, so reading DEBUG afterwards can only come from the
        // logger entries in the loaded file.
        Configurator.setLevel("com.norritec.test.j15", Level.ERROR);
        // Set before loading; the loaded set must then report the system value, not the file's.
        System.setProperty("j15.value", "sys");
        try {
            Properties loaded = ApplicationProperties.initializeForTesting("spl.properties");
            assertEquals("sys", loaded.getProperty("j15.value"));
            assertEquals("base,cm", loaded.getProperty("spl.tools.loaded.applications"));
            assertEquals("com.norritec.test.j15", loaded.getProperty("logger.j15.name"));
            assertEquals(Level.DEBUG, LogManager.getLogger("com.norritec.test.j15").getLevel());
        }
        finally {
            System.clearProperty("j15.value");
        }
    }

    @Test
    void gettersReadTheLoadedProperties() {
        assertNull(ApplicationProperties.getNullableProperty("test.none"));
        // Unlike getNullableProperty, getProperty throws for an absent key and names the key in
        // its message.
        assertEquals("Property test.none not set",
            assertThrows(RuntimeException.class, () -> ApplicationProperties.getProperty("test.none")).getMessage());
        assertTrue(ApplicationProperties.getNullableBooleanProperty("test.flag"));
        // For an absent key the plain getter gives false while the DefaultedToTrue variant gives
        // true; a numeric value such as test.number's counts as false.
        assertFalse(ApplicationProperties.getNullableBooleanProperty("test.none"));
        assertTrue(ApplicationProperties.getNullableBooleanPropertyDefaultedToTrue("test.none"));
        assertFalse(ApplicationProperties.getNullableBooleanPropertyDefaultedToTrue("test.number"));
        assertEquals(12, ApplicationProperties.getNumericPropertyValue("test.number", "n", 5));
        // The default 5 is returned both for a value that does not parse and for an absent key.
        assertEquals(5, ApplicationProperties.getNumericPropertyValue("test.number.bad", "n", 5));
        assertEquals(5, ApplicationProperties.getNumericPropertyValue("test.none", "n", 5));
        assertArrayEquals(new String[] {"a", "b", "c"}, ApplicationProperties.getNullablePropertyList("test.list"));
        // An absent list gives null, not an empty array.
        assertNull(ApplicationProperties.getNullablePropertyList("test.none"));
        assertArrayEquals(new String[] {"base", "cm"}, ApplicationProperties.getLoadedApplications());
        // Keys are matched by prefix, so test.number.bad is included; the result is sorted because
        // its order is not fixed.
        assertEquals(List.of("test.number", "test.number.bad"),
            ApplicationProperties.getPropertyKeys("test.number").stream().sorted().collect(Collectors.toList()));
        assertArrayEquals(new String[] {"service:jmx:jmxmp://batchhost:6740"}, ApplicationProperties.getJMXConnectorURLs());
        assertEquals(Map.of("com.norritec.ouaf.jmx.CacheBean", "enabled"), ApplicationProperties.getDeclaredMBeans());
        // The paths derive from the application name; for "base", "com/norritec/base/" is followed
        // by domain/, cobol/ or subsystems.xml.
        assertEquals("com/norritec/base/domain/", ApplicationProperties.getRootToDomainRootPath("base"));
        assertEquals("com/norritec/base/cobol/", ApplicationProperties.getRootToCobolRootPath("base"));
        assertEquals("com/norritec/base/subsystems.xml", ApplicationProperties.getSubsystemsPath("base"));
    }

    @Test
    void putAndRemoveChangeTheLoadedSet() {
        // Loads the file first, so the put below changes the loaded set rather than being overlaid
        // by a later load.
        ApplicationProperties.getProperties();
        // A lone comma yields no application names, which makes getLoadedApplications throw.
        ApplicationProperties.putProperty(ApplicationProperties.LOADED_APPLICATIONS_PROP_NAME, ",");
        try {
            assertThrows(LoggedException.class, ApplicationProperties::getLoadedApplications);
            // Blanks after the commas are trimmed away.
            ApplicationProperties.putProperty(ApplicationProperties.LOADED_APPLICATIONS_PROP_NAME, "base, cm");
            assertArrayEquals(new String[] {"base", "cm"}, ApplicationProperties.getLoadedApplications());
            ApplicationProperties.removeProperty(ApplicationProperties.LOADED_APPLICATIONS_PROP_NAME);
            assertNull(ApplicationProperties.getNullableProperty(ApplicationProperties.LOADED_APPLICATIONS_PROP_NAME));
        }
        finally {
            // Restores the value the class path file holds, as the first test reads it.
            ApplicationProperties.putProperty(ApplicationProperties.LOADED_APPLICATIONS_PROP_NAME, "base,cm");
        }
    }

    @Test
    void putRemoveAndKeysLoadTheFileFirst() {
        // Each call is the first one for its run mode, so nothing is loaded for it yet.
        ApplicationRunMode saved = ApplicationMode.getRunMode();
        try {
            ApplicationMode.setRunMode(ApplicationRunMode.EJB);
            ApplicationProperties.putProperty("test.put", "put");
            ApplicationMode.setRunMode(ApplicationRunMode.WL_TPW);
            ApplicationProperties.removeProperty("test.flag");
            ApplicationMode.setRunMode(ApplicationRunMode.WEB_APP);
            // WEB_APP still sees test.flag although it was removed under WL_TPW, since each mode
            // has its own loaded set.
            assertEquals(List.of("test.flag"), ApplicationProperties.getPropertyKeys("test.flag"));
        }
        finally {
            ApplicationMode.setRunMode(saved);
        }
    }

    @Test
    void usageCheckAndSetOnceSettings() {
        ApplicationProperties.getProperties();
        Locale locale = Locale.getDefault();
        try {
            // In the Turkish locale the upper and lower case forms of "i" differ, so from("iws")
            // must still map to IWS there.
            Locale.setDefault(new Locale("tr", "TR"));
            assertEquals(PropertyFileUsage.IWS, PropertyFileUsage.from("iws"));
            ApplicationProperties.setExpectedPropertyFileUsage(PropertyFileUsage.STANDALONE);
            ApplicationProperties.checkPropertyFileUsage();
            // The expected usage is set once; setting a different value afterwards throws until
            // resetStaticVarsForTesting clears it.
            assertThrows(LoggedException.class,
                () -> ApplicationProperties.setExpectedPropertyFileUsage(PropertyFileUsage.IWS));
            ApplicationProperties.resetStaticVarsForTesting();
            ApplicationProperties.setExpectedPropertyFileUsage(PropertyFileUsage.IWS);
            // The loaded file declares standalone usage (restored below), so expecting IWS fails
            // with a Mismatch message.
            assertTrue(assertThrows(LoggedException.class, ApplicationProperties::checkPropertyFileUsage)
                .getMessage().startsWith("Mismatch"));
            ApplicationProperties.putProperty(ApplicationProperties.PROPERTYFILE_USAGE, "bogus");
            assertTrue(assertThrows(LoggedException.class, ApplicationProperties::checkPropertyFileUsage)
                .getMessage().startsWith("Invalid value"));

            ApplicationProperties.setOverridePropsDir("etc");
            // Setting the same directory again is accepted; only a different one throws.
            ApplicationProperties.setOverridePropsDir("etc");
            assertThrows(LoggedException.class, () -> ApplicationProperties.setOverridePropsDir("conf"));
        }
        finally {
            Locale.setDefault(locale);
            ApplicationProperties.putProperty(ApplicationProperties.PROPERTYFILE_USAGE, "standalone");
            ApplicationProperties.resetStaticVarsForTesting();
        }
    }

    @Test
    void j15OverrideDirectoryUnderSplebaseInWebModes(@TempDir Path base) throws Exception {
        Files.createDirectories(base.resolve("etc"));
        Files.writeString(base.resolve("etc/spl.properties"), "j15.value=override\n");
        Map<String, String> env = Map.of("SPLEBASE", base.toString());
        // Before a mode is set no override file is found. Under WEB_APP the override file supplies
        // j15.value and, lacking the loaded applications entry, gives null for it. Under
        // STANDALONE the class path file is used instead.
        assertEquals("=> null\n=> true override null\n", lines(JavaRunner.run(env, getClass().getName(), "WEB_APP")));
        assertEquals("=> null\n=> true file base,cm\n", lines(JavaRunner.run(env, getClass().getName(), "STANDALONE")));
    }

    private static String lines(String output) {
        // Only the "=> " lines are kept, so any other output of the child JVM does not affect the
        // comparison.
        return output.lines().filter(l -> l.startsWith("=> ")).map(l -> l + "\n").collect(Collectors.joining());
    }

    /**
     * Run in a new JVM by the override test, since SPLEBASE is read from the environment once.
     */
    public static void main(String[] args) {
        // Printed before the run mode and override directory are set.
        System.out.println("=> " + ApplicationProperties.getOverridePropertyFile("spl.properties"));
        ApplicationMode.setRunMode(ApplicationRunMode.valueOf(args[0]));
        ApplicationProperties.setOverridePropsDir("etc");
        System.out.println("=> " + (ApplicationProperties.getOverridePropertyFile("absent.properties") == null)
            + " " + ApplicationProperties.getNullableProperty("j15.value")
            + " " + ApplicationProperties.getNullableProperty(ApplicationProperties.LOADED_APPLICATIONS_PROP_NAME));
    }
}
