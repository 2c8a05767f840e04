package com.norritec.shared.common.cryptography;

import com.norritec.shared.environ.ApplicationProperties;

/**
 * The legacy key store, which holds the old keys: the file, type and password that the properties
 * shared.cryptography.legacyKeystore.* name.
 */
public final class SystemLegacyKeyStoreWrapper {
    private SystemLegacyKeyStoreWrapper() {
        // nothing to do here
    }

    /**
     * The current legacy key store, loaded from the file its properties name now.
     */
    public static KeyStoreWrapper getInstance() {
        return KeyStoreWrapper.fromProperties(ApplicationProperties.LEGACY_KEYSTORE_FILE,
                ApplicationProperties.LEGACY_KEYSTORE_TYPE, ApplicationProperties.LEGACY_KEYSTORE_PASSWORD);
    }
}
