package com.norritec.shared.common.cryptography;

import com.norritec.shared.environ.ApplicationProperties;

/**
 * The legacy key store, which holds the old keys: the file, type and password that the properties
 * shared.cryptography.legacyKeystore.* name.
 */
public final class SystemLegacyKeyStoreWrapper {
    private static KeyStoreWrapper instance;

    private SystemLegacyKeyStoreWrapper() {
        // nothing to do here
    }

    /**
     * The current legacy key store; loaded again when its properties or its file change.
     */
    public static synchronized KeyStoreWrapper getInstance() {
        instance = KeyStoreWrapper.fromProperties(instance, ApplicationProperties.LEGACY_KEYSTORE_FILE,
                ApplicationProperties.LEGACY_KEYSTORE_TYPE, ApplicationProperties.LEGACY_KEYSTORE_PASSWORD);
        return instance;
    }
}
