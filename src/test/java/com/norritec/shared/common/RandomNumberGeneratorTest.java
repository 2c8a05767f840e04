/*
 * Runs RandomNumberGenerator's main in a separate JVM through JavaRunner and checks the exit
 * status, the output and the key file it writes. Output starts with the status and a newline, so
 * "0\n" alone means success with nothing printed.
 */
package com.norritec.shared.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RandomNumberGeneratorTest {

    private static final String MAIN = RandomNumberGenerator.class.getName();

    @Test
    void j1WritesNewKeyFileAndNeedsF(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("k.txt");
        // The file is pre-filled with longer text, so a match on the whole content below shows
        // that no tail of the old value remains.
        Files.writeString(file, "an old, longer value that must not remain in the file at all\n");
        assertEquals("0\n", JavaRunner.run(Map.of(), MAIN, "-f", file.toString()));
        String first = Files.readString(file);
        // 44 Base64 characters with one '=' pad encode 32 bytes (44 / 4 * 3 - 1), followed by a
        // newline.
        assertTrue(first.matches("[A-Za-z0-9+/]{43}=\n"), first);
        JavaRunner.run(Map.of(), MAIN, "-f", file.toString());
        assertNotEquals(first, Files.readString(file));

        String usage = JavaRunner.run(Map.of(), MAIN);
        assertTrue(usage.startsWith("255\nusage: ") && usage.contains("-f <arg>"), usage);
    }

    @Test
    void missingFileNameOrDirectoryFails(@TempDir Path dir) throws Exception {
        assertTrue(JavaRunner.run(Map.of(), MAIN, "-f").startsWith("255\nusage: "));
        Path file = dir.resolve("none/k.txt");
        String out = JavaRunner.run(Map.of(), MAIN, "-f", file.toString());
        // The parent directory does not exist, so the write fails and no file is created.
        assertTrue(!out.startsWith("0\n") && out.contains("Unexpected IOException"), out);
        assertFalse(Files.exists(file));
    }
}
