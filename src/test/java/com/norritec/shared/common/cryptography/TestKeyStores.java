package com.norritec.shared.common.cryptography;

import com.norritec.shared.environ.ApplicationProperties;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;

/**
 * Test support: key store files with one AES key, and properties set as -D options would set them.
 */
public final class TestKeyStores {
    public static final String PASSWORD = "test-store-pw";

    private TestKeyStores() {
    }

    /**
     * A PKCS12 file in dir holding a new 256-bit AES key under the alias, protected by PASSWORD.
     */
    public static String makeKeyStore(Path dir, String fileName, String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        keyStore.setEntry(alias, new KeyStore.SecretKeyEntry(generator.generateKey()),
                new KeyStore.PasswordProtection(PASSWORD.toCharArray()));
        Path file = dir.resolve(fileName);
        try (OutputStream out = Files.newOutputStream(file)) {
            keyStore.store(out, PASSWORD.toCharArray());
        }
        return file.toString();
    }

    /**
     * Sets (or, for a null value, removes) system properties and the loaded application properties they override.
     */
    public static void configure(String... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String name = namesAndValues[i];
            String value = namesAndValues[i + 1];
            if (value == null) {
                System.clearProperty(name);
                ApplicationProperties.getNullableProperty(name);
                ApplicationProperties.removeProperty(name);
            } else {
                System.setProperty(name, value);
                ApplicationProperties.getNullableProperty(name);
                ApplicationProperties.putProperty(name, value);
            }
        }
    }
}
