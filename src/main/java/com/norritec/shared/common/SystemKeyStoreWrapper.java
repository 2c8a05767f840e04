package com.norritec.shared.common;

import com.norritec.shared.common.cryptography.KeyStoreWrapper;
import com.norritec.shared.environ.ApplicationProperties;

/**
 * The system key store: the file, type and password that the properties shared.cryptography.keystore.* name.
 */
public final class SystemKeyStoreWrapper {
    private SystemKeyStoreWrapper() {
        // nothing to do here
    }

    /**
     * The current system key store, loaded from the file its properties name now.
     */
    public static KeyStoreWrapper getInstance() {
        return KeyStoreWrapper.fromProperties(ApplicationProperties.KEYSTORE_FILE,
                ApplicationProperties.KEYSTORE_TYPE, ApplicationProperties.KEYSTORE_PASSWORD);
    }
}
