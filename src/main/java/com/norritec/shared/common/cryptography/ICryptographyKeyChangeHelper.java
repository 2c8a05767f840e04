package com.norritec.shared.common.cryptography;

/**
 * Moves encrypted values from an old cryptography instance to a new one.
 */
public interface ICryptographyKeyChangeHelper {

    ICryptographyInstance getOldCryptographyInstance();

    ICryptographyInstance getNewCryptographyInstance();

    /**
     * Whether the value is encrypted by the old instance.
     */
    boolean isEncrypted(String oldEncryptedValue);

    /**
     * Decrypts with the old instance and encrypts with the new one, bare.
     */
    String reencrypt(String oldEncryptedValue);

    /**
     * Decrypts with the old instance and encrypts with the new one, wrapped.
     */
    String reencryptWrapped(String oldEncryptedValue);

    /**
     * Whether the old instance is the legacy one.
     */
    boolean isFromLegacy();

    String debugString();
}
