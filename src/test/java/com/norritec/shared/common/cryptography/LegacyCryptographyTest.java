/*
 * Tests LegacyCryptography against a PKCS12 key store built in a temporary directory and
 * registered through system and application properties. The static API is checked for round trips,
 * ENC(...) wrapping and digests, and decryption must fail for altered ciphertext or for another
 * key under the same alias. Two tests start LegacyCryptography's main in a child JVM: once without
 * a console, and once under the script command so that typed passwords can be fed in.
 */
package com.norritec.shared.common.cryptography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.norritec.shared.common.Cryptography;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.environ.ApplicationProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyCryptographyTest {
    @TempDir
    static Path dir;
    /**
     * Path of the key store file, kept for the child JVM's -D options.
     */
    static String legacyStore;

    @BeforeAll
    static void legacyKeyStore() throws Exception {
        legacyStore = TestKeyStores.makeKeyStore(dir, "legacy.p12", "old");
        TestKeyStores.configure(ApplicationProperties.LEGACY_KEYSTORE_FILE, legacyStore,
                ApplicationProperties.LEGACY_KEYSTORE_PASSWORD, TestKeyStores.PASSWORD,
                ApplicationProperties.LEGACY_KEYSTORE_KEY_ALIAS, "old");
    }

    @AfterAll
    static void clear() {
        // Only the file property is cleared; the password and alias settings stay in place.
        TestKeyStores.configure(ApplicationProperties.LEGACY_KEYSTORE_FILE, null);
    }

    @Test
    void j3StaticApiRoundTripWrappingAndDigest() {
        String wrapped = LegacyCryptography.encryptAndWrap("s3cret pw");
        assertTrue(Cryptography.LEGACY_ENCRYPT_PATTERN.matcher(wrapped).matches());
        assertTrue(LegacyCryptography.isEncrypted(wrapped));
        assertEquals("s3cret pw", LegacyCryptography.decrypt(wrapped));
        assertEquals("s3cret pw", LegacyCryptography.decryptIfNeeded(wrapped));
        assertEquals("s3cret pw", LegacyCryptography.decrypt(LegacyCryptography.encrypt("s3cret pw")));
        assertEquals("b\u00e9", LegacyCryptography.decrypt(LegacyCryptography.encryptAndWrapBytes("b\u00e9".getBytes(StandardCharsets.UTF_8))));
        assertEquals("plain text", LegacyCryptography.decryptIfNeeded("plain text"));
        String digest = LegacyCryptography.computeDigest("text");
        assertTrue(LegacyCryptography.isAuthentic("text", digest));
        assertFalse(LegacyCryptography.isAuthentic("text2", digest));
    }

    @Test
    void decryptRaisesForAnotherKeyOrAlteredValue() throws Exception {
        // encrypt returns bare Base64, since the decoder accepts it. Flipping one bit in the
        // middle byte alters the ciphertext, and decrypt must reject the result rather than return
        // wrong text.
        byte[] bytes = Base64.getDecoder().decode(LegacyCryptography.encrypt("pw"));
        bytes[bytes.length / 2] ^= 1;
        assertThrows(LoggedException.class, () -> LegacyCryptography.decrypt("ENC(" + Base64.getEncoder().encodeToString(bytes) + ")"));
        // This second store holds a fresh key under the same alias and password, so only the key
        // material differs.
        KeyStoreWrapper otherStore = new KeyStoreWrapper(TestKeyStores.makeKeyStore(dir, "other.p12", "old"), "PKCS12",
                TestKeyStores.PASSWORD.toCharArray());
        CryptographyInstance otherKey = new CryptographyInstance(otherStore, "old");
        assertThrows(LoggedException.class, () -> otherKey.decrypt(LegacyCryptography.encrypt("pw")));
        assertFalse(otherKey.isAuthentic("text", LegacyCryptography.computeDigest("text")));
    }

    @Test
    void j2WithoutConsoleExits255() throws Exception {
        Process process = new ProcessBuilder(programCommand()).redirectErrorStream(true).start();
        // Closing stdin at once, with the output piped, leaves the child without a console, so it
        // must exit with status 255.
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(255, process.exitValue(), output);
        assertTrue(output.contains("No console available for secure input"), output);
    }

    @Test
    void j2TypedPasswordAskedAgainOnMismatchThenDecryptsBack() throws Exception {
        assumeTrue(Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(d -> new File(d, "script").canExecute()),
                "no 'script' command for a pseudo-terminal");
        StringBuilder command = new StringBuilder();
        for (String each : programCommand()) {
            // Each argument is single-quoted so that the shell started by script keeps paths
            // containing spaces together.
            command.append(" '").append(each).append('\'');
        }
        // script -qc runs the command in a pseudo-terminal, which gives the child a console. The
        // typescript goes to /dev/null, while the terminal output still arrives on this pipe.
        Process process = new ProcessBuilder("script", "-qc", command.toString(), "/dev/null").redirectErrorStream(true).start();
        // The first two lines differ, so the program asks again, and the matching pair then
        // becomes the password to encrypt.
        process.getOutputStream().write("first\nsecond\ntyped pw\ntyped pw\n".getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertTrue(output.contains("The passwords don't match. Please retry."), output);
        Matcher matcher = Pattern.compile("The encrypted password is:\\s+(\\S+)").matcher(output);
        assertTrue(matcher.find(), output);
        // This JVM uses the same key store, so decrypting the printed value here shows that both
        // processes used the same key.
        assertEquals("typed pw", LegacyCryptography.decrypt(matcher.group(1)));
    }

    private static List<String> programCommand() {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        // The child JVM does not share this JVM's properties, so the legacy key store settings are
        // passed again as -D options.
        command.add("-D" + ApplicationProperties.LEGACY_KEYSTORE_FILE + "=" + legacyStore);
        command.add("-D" + ApplicationProperties.LEGACY_KEYSTORE_PASSWORD + "=" + TestKeyStores.PASSWORD);
        command.add("-D" + ApplicationProperties.LEGACY_KEYSTORE_KEY_ALIAS + "=old");
        command.add(LegacyCryptography.class.getName());
        return command;
    }
}
