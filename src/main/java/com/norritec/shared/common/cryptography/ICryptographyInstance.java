package com.norritec.shared.common.cryptography;

/**
 * Encrypts and decrypts with one key.
 */
public interface ICryptographyInstance {

    /**
     * The bare Base64 text of the encrypted value.
     */
    String encrypt(String plaintext);

    /**
     * Takes a bare or a wrapped value.
     */
    String decrypt(String encryptedString);

    /**
     * Decrypts an encrypted value; returns anything else unchanged.
     */
    String decryptIfNeeded(String value);

    /**
     * The encrypted value inside this instance's marker.
     */
    String encryptAndWrap(String plaintext);

    String encryptAndWrapBytes(byte[] plaintextBytes);

    /**
     * Whether the value is wrapped by this kind of instance.
     */
    boolean isEncrypted(String value);

    String computeAuthenticatableDigest(String plaintext);

    boolean isAuthentic(String plaintext, String digest);

    /**
     * Names the key; never shows it.
     */
    String debugString();
}
