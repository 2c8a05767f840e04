/*
 * Tests that EnvironIniHelper parses the key=value lines of ENVIRON.INI, from a given directory or
 * from the directory named in ApplicationProperties, and that an SPLEBASE application property
 * overrides the file's value. The first test changes shared application properties, so it removes
 * them in a finally block to keep later tests unaffected.
 */
package com.norritec.shared.environ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norritec.shared.common.LoggedException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvironIniHelperTest {

    /**
     * Property keys read by the no-argument constructor.
     */
    private static final String DIR = "spl.runtime.environ.init.dir";
    private static final String SPLEBASE = "spl.runtime.environ.SPLEBASE";

    @Test
    void j16ReadsEnvironIniFromConfiguredDirectoryWithSplebaseOverride(@TempDir Path dir) throws Exception {
        // The expected map shows that comment lines, lines without '=' and an empty key are
        // dropped, keys and values are trimmed, and only the first '=' splits, so URL keeps "a=b".
        Files.writeString(dir.resolve("ENVIRON.INI"),
            "# comment\nSPLEBASE=/u01/spl\n  DBUSER = cisadm \nURL=jdbc:x?a=b\nno equals sign\n=empty key\n");
        assertEquals(Map.of("SPLEBASE", "/u01/spl", "DBUSER", "cisadm", "URL", "jdbc:x?a=b"),
            new EnvironIniHelper(dir.toString()).getProperties());

        ApplicationProperties.getProperties();
        ApplicationProperties.putProperty(DIR, dir.toString());
        ApplicationProperties.putProperty(SPLEBASE, "/override");
        try {
            EnvironIniHelper helper = new EnvironIniHelper();
            assertEquals("/override", helper.getProperties().getProperty("SPLEBASE"));
            assertEquals("cisadm", helper.getProperties().getProperty("DBUSER"));
            ApplicationProperties.removeProperty(DIR);
            // With no directory configured no file is read, yet the SPLEBASE override is still the
            // only entry.
            assertEquals(Map.of("SPLEBASE", "/override"), new EnvironIniHelper().getProperties());
        }
        finally {
            ApplicationProperties.removeProperty(DIR);
            ApplicationProperties.removeProperty(SPLEBASE);
        }
    }

    @Test
    void missingDirectoryOrFileIsAnErrorAndBlankMeansNone(@TempDir Path dir) {
        // A missing directory, or one without ENVIRON.INI, throws LoggedException; a blank or
        // unset directory gives no file and no exception.
        assertThrows(LoggedException.class, () -> new EnvironIniHelper(dir.resolve("absent").toString()));
        assertThrows(LoggedException.class, () -> new EnvironIniHelper(dir.toString()));
        assertFalse(new EnvironIniHelper(" ").environFileExists());
        assertFalse(new EnvironIniHelper().environFileExists());
    }
}
