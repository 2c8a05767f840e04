/*
 * Encrypts and decrypts strings with one AES secret key, which is taken from a key store when the
 * instance is made, and signs strings with an HMAC under the same key. The constructor fetches and
 * checks the key once and every later call reuses it. A missing or non-AES key therefore fails at
 * construction, not on first use. encrypt and the wrapping methods build values through
 * encryptBytes. decrypt and decryptIfNeeded both end in decryptBare, which reads the IV back from
 * the front of the decoded bytes.
 */
package com.norritec.shared.common.cryptography;

import com.norritec.shared.common.Cryptography;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.SystemKeyStoreWrapper;
import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Matcher;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with the AES key of one alias of a key store: AES/GCM with a random IV, so a wrong key or an
 * altered value fails instead of giving garbage. The bare value is the Base64 text of IV and cipher text;
 * the wrapped one is ENCK(bare value), see Cryptography.ENCRYPT_PATTERN. Digests are HMAC-SHA256 with the key.
 */
public class CryptographyInstance implements ICryptographyInstance {
    private static final Logger logger = LoggerFactory.getLogger(CryptographyInstance.class);
    private static final String CIPHER_TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * The IV is 12 bytes and the tag 128 bits (16 bytes), so a bare value decodes to 28 bytes more
     * than its plaintext.
     */
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final String MAC_ALGORITHM = "HmacSHA256";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The store and alias are kept only for debugString and getKeyAlias; the key is resolved once,
     * below.
     */
    private final KeyStoreWrapper keyStoreWrapper;
    private final String keyAlias;
    private final Key key;

    /**
     * The key of the configured alias (shared.cryptography.keystore.keyAlias) in the system key store.
     */
    public CryptographyInstance() {
        this(SystemKeyStoreWrapper.getInstance(), ApplicationProperties.getProperty(ApplicationProperties.KEYSTORE_KEY_ALIAS));
    }

    public CryptographyInstance(KeyStoreWrapper keyStoreWrapper, String keyAlias) {
        this.keyStoreWrapper = keyStoreWrapper;
        this.keyAlias = keyAlias;
        Key found;
        try {
            // The key store password also serves as the password of the key entry.
            found = keyStoreWrapper.getKeyStore().getKey(keyAlias, keyStoreWrapper.getKeyStorePassword());
        } catch (GeneralSecurityException e) {
            throw LoggedException.wrap(logger, "Unable to get the " + debugString(), e);
        }
        // This rejects a missing alias, for which getKey gives null and instanceof fails. It also
        // rejects a key of another kind or algorithm.
        if (!(found instanceof SecretKey) || !"AES".equalsIgnoreCase(found.getAlgorithm())) {
            throw LoggedException.raised(logger, "There is no AES secret " + debugString());
        }
        this.key = found;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    @Override
    public String encrypt(String plaintext) {
        // UTF-8 here and in decryptBare lets text round-trip; a null plaintext fails with a
        // NullPointerException.
        return encryptBytes(plaintext.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String decrypt(String encryptedString) {
        Matcher matcher = Cryptography.ENCRYPT_PATTERN.matcher(encryptedString);
        // Accepts both ENCK(...) and bare Base64 text; anything not wrapped is decoded as if it
        // were bare.
        return decryptBare(matcher.matches() ? matcher.group(1) : encryptedString);
    }

    @Override
    public String decryptIfNeeded(String value) {
        // Unlike decrypt, this returns a bare value unchanged, since only the wrapped form counts
        // as encrypted.
        return isEncrypted(value) ? decrypt(value) : value;
    }

    @Override
    public String encryptAndWrap(String plaintext) {
        // Standard Base64 uses only the characters ENCRYPT_PATTERN allows, so the result is
        // recognized by isEncrypted.
        return "ENCK(" + encrypt(plaintext) + ")";
    }

    @Override
    public String encryptAndWrapBytes(byte[] plaintextBytes) {
        return "ENCK(" + encryptBytes(plaintextBytes) + ")";
    }

    @Override
    public boolean isEncrypted(String value) {
        return value != null && Cryptography.ENCRYPT_PATTERN.matcher(value).matches();
    }

    @Override
    public String computeAuthenticatableDigest(String plaintext) {
        try {
            Mac mac = Mac.getInstance(MAC_ALGORITHM);
            // The raw AES key bytes double as the HMAC key; the 32-byte result encodes to 44
            // Base64 characters.
            mac.init(new SecretKeySpec(key.getEncoded(), MAC_ALGORITHM));
            return Base64.getEncoder().encodeToString(mac.doFinal(plaintext.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw LoggedException.wrap(logger, "Unable to compute a digest with the " + debugString(), e);
        }
    }

    @Override
    public boolean isAuthentic(String plaintext, String digest) {
        // A null digest is never authentic. MessageDigest.isEqual compares the whole arrays
        // instead of stopping at the first differing byte.
        return digest != null && MessageDigest.isEqual(computeAuthenticatableDigest(plaintext).getBytes(StandardCharsets.US_ASCII),
                digest.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public String debugString() {
        // Used in every error message of this class; it names the alias and the file, not the key.
        return "key with alias '" + keyAlias + "' of key store '" + keyStoreWrapper.getFilename() + "'";
    }

    /**
     * The bare Base64 text of the IV followed by the cipher text and its tag.
     */
    String encryptBytes(byte[] plaintextBytes) {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(plaintextBytes);
            // Example: a 5-byte plaintext gives 21 bytes of cipher text and tag. The result then
            // holds 33 bytes and encodes to 44 Base64 characters with no padding.
            byte[] result = new byte[IV_LENGTH + cipherText.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(cipherText, 0, result, IV_LENGTH, cipherText.length);
            return Base64.getEncoder().encodeToString(result);
        } catch (GeneralSecurityException e) {
            throw LoggedException.wrap(logger, "Unable to encrypt with the " + debugString(), e);
        }
    }

    /**
     * Decrypts a bare value; one not made with this key, or altered, fails authentication.
     */
    String decryptBare(String bareValue) {
        try {
            byte[] input = Base64.getDecoder().decode(bareValue);
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            // The first 12 decoded bytes are the IV; the rest, cipher text plus tag, is decrypted.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, input, 0, IV_LENGTH));
            return new String(cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw LoggedException.wrap(logger, "Unable to decrypt a value with the " + debugString()
                    + ": it was encrypted with another key or altered", e);
        }
    }
}
