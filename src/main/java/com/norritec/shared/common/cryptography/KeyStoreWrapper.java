package com.norritec.shared.common.cryptography;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * A key store file (e.g. PKCS12 or JCEKS, made with keytool -genseckey) loaded with its password.
 */
public class KeyStoreWrapper {
    private static final Logger logger = LoggerFactory.getLogger(KeyStoreWrapper.class);

    private final String filename;
    private final char[] keyStorePassword;
    private final KeyStore keyStore;

    /**
     * Loads the key store file; a null type means the JVM's default key store type.
     */
    public KeyStoreWrapper(String filename, String type, char[] keyStorePassword) {
        this.filename = filename;
        this.keyStorePassword = keyStorePassword;
        String storeType = (type == null) ? KeyStore.getDefaultType() : type;
        try (InputStream in = new FileInputStream(filename)) {
            keyStore = KeyStore.getInstance(storeType);
            keyStore.load(in, keyStorePassword);
        } catch (Exception e) {
            throw LoggedException.wrap(logger, "Unable to load the " + storeType + " key store file '" + filename + "'", e);
        }
    }

    /**
     * Loads the key store that the given properties name (file, type, password).
     */
    public static KeyStoreWrapper fromProperties(String fileProperty, String typeProperty, String passwordProperty) {
        String filename = ApplicationProperties.getNullableProperty(fileProperty);
        String password = ApplicationProperties.getNullableProperty(passwordProperty);
        if (filename == null || password == null) {
            throw LoggedException.raised(logger, "No key store is configured: set the properties " + fileProperty
                    + " and " + passwordProperty);
        }
        return new KeyStoreWrapper(filename, ApplicationProperties.getNullableProperty(typeProperty), password.toCharArray());
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * The store's password, which is also the password of its keys.
     */
    public char[] getKeyStorePassword() {
        return keyStorePassword;
    }

    public String getFilename() {
        return filename;
    }
}
