/*
 * Re-encrypts values for a key change: each value is decrypted with the old instance and then
 * encrypted again with the new one, either bare or inside the new instance's marker. Both
 * instances are set once at construction and only read after that. The encrypted check asks only
 * the old instance.
 */
package com.norritec.shared.common.cryptography;

/**
 * Moves encrypted values from an old cryptography instance (for instance the legacy one, or a key of the legacy
 * key store) to a new one.
 */
public class CryptographyKeyChangeHelper implements ICryptographyKeyChangeHelper {
    private final ICryptographyInstance oldCryptographyInstance;
    private final ICryptographyInstance newCryptographyInstance;

    public CryptographyKeyChangeHelper(ICryptographyInstance oldCryptographyInstance,
            ICryptographyInstance newCryptographyInstance) {
        this.oldCryptographyInstance = oldCryptographyInstance;
        this.newCryptographyInstance = newCryptographyInstance;
    }

    @Override
    public ICryptographyInstance getOldCryptographyInstance() {
        return oldCryptographyInstance;
    }

    @Override
    public ICryptographyInstance getNewCryptographyInstance() {
        return newCryptographyInstance;
    }

    @Override
    public boolean isEncrypted(String oldEncryptedValue) {
        return oldCryptographyInstance.isEncrypted(oldEncryptedValue);
    }

    @Override
    public String reencrypt(String oldEncryptedValue) {
        // Any exception from the old instance's decrypt is thrown before the new instance is used.
        // The plaintext is held only between the two calls.
        return newCryptographyInstance.encrypt(oldCryptographyInstance.decrypt(oldEncryptedValue));
    }

    @Override
    public String reencryptWrapped(String oldEncryptedValue) {
        // This differs from reencrypt only in the last step, which adds the new instance's
        // wrapping marker.
        return newCryptographyInstance.encryptAndWrap(oldCryptographyInstance.decrypt(oldEncryptedValue));
    }

    @Override
    public boolean isFromLegacy() {
        // This checks the old instance's class with instanceof, so a subclass of
        // LegacyCryptographyInstance also counts as legacy.
        return oldCryptographyInstance instanceof LegacyCryptographyInstance;
    }

    @Override
    public String debugString() {
        // Each side comes from that instance's own debugString, which names the key without
        // showing it.
        return "from the " + oldCryptographyInstance.debugString() + " to the " + newCryptographyInstance.debugString();
    }
}
