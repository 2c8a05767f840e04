/*
 * Encrypts and decrypts with the legacy key by handing the work to a CryptographyInstance, which
 * is built on first use from the legacy key store and the configured alias. Wrapping puts the bare
 * value inside ENC( ), and decrypt removes that marker before decrypting. Digests and authenticity
 * checks use the same key instance.
 */
package com.norritec.shared.common.cryptography;

import com.norritec.shared.common.Cryptography;
import com.norritec.shared.environ.ApplicationProperties;

import java.util.regex.Matcher;

/**
 * Legacy cryptography: the key of the configured alias (shared.cryptography.legacyKeystore.keyAlias) in the
 * legacy key store, encrypting as a CryptographyInstance does; wrapped values are ENC(bare value), see
 * Cryptography.LEGACY_ENCRYPT_PATTERN. The key store is opened on the first use of the key.
 */
public class LegacyCryptographyInstance implements ICryptographyInstance {
    /**
     * Once built, this instance is reused for the life of this object, so later changes to the
     * properties or to the key store file are not seen.
     */
    private CryptographyInstance keyInstance;

    private CryptographyInstance getKeyInstance() {
        if (keyInstance == null) {
            // getProperty throws when the alias property is missing, and fromProperties throws
            // when the file or password is missing. Either way the field stays null, and the next
            // call tries again.
            keyInstance = new CryptographyInstance(SystemLegacyKeyStoreWrapper.getInstance(),
                    ApplicationProperties.getProperty(ApplicationProperties.LEGACY_KEYSTORE_KEY_ALIAS));
        }
        return keyInstance;
    }

    @Override
    public String encrypt(String plaintext) {
        return getKeyInstance().encrypt(plaintext);
    }

    @Override
    public String decrypt(String encryptedString) {
        Matcher matcher = Cryptography.LEGACY_ENCRYPT_PATTERN.matcher(encryptedString);
        // matches() needs the whole string to fit the pattern. A wrapped value is reduced to the
        // pattern's first group, and any other value is passed on as it is, so bare values decrypt
        // as well.
        return getKeyInstance().decryptBare(matcher.matches() ? matcher.group(1) : encryptedString);
    }

    @Override
    public String decryptIfNeeded(String value) {
        // Any value that LegacyCryptography does not report as encrypted is returned unchanged,
        // including a bare encrypted value.
        return isEncrypted(value) ? decrypt(value) : value;
    }

    @Override
    public String encryptAndWrap(String plaintext) {
        return "ENC(" + encrypt(plaintext) + ")";
    }

    @Override
    public String encryptAndWrapBytes(byte[] plaintextBytes) {
        // This uses the same ENC( ) marker as encryptAndWrap, around the key instance's encryption
        // of the raw bytes.
        return "ENC(" + getKeyInstance().encryptBytes(plaintextBytes) + ")";
    }

    @Override
    public boolean isEncrypted(String value) {
        return LegacyCryptography.isEncrypted(value);
    }

    @Override
    public String computeAuthenticatableDigest(String plaintext) {
        return getKeyInstance().computeAuthenticatableDigest(plaintext);
    }

    @Override
    public boolean isAuthentic(String plaintext, String digest) {
        return getKeyInstance().isAuthentic(plaintext, digest);
    }

    @Override
    public String debugString() {
        // Calling this opens the key store if it is not yet open, so building a debug string can
        // fail when the configuration is missing.
        return "legacy " + getKeyInstance().debugString();
    }
}
