package com.norritec.shared.common;

import com.norritec.shared.common.cryptography.KeyStoreWrapper;
import com.norritec.shared.environ.ApplicationProperties;

/**
 * The system key store: the file, type and password that the properties shared.cryptography.keystore.* name.
 */
public final class SystemKeyStoreWrapper {
    private static KeyStoreWrapper instance;

    private SystemKeyStoreWrapper() {
        // nothing to do here
    }

    /**
     * The current system key store; loaded again when its properties or its file change.
     */
    public static synchronized KeyStoreWrapper getInstance() {
        instance = KeyStoreWrapper.fromProperties(instance, ApplicationProperties.KEYSTORE_FILE,
                ApplicationProperties.KEYSTORE_TYPE, ApplicationProperties.KEYSTORE_PASSWORD);
        return instance;
    }
}
