package com.norritec.shared.common;

import com.norritec.shared.common.cryptography.CryptographyInstance;
import com.norritec.shared.common.cryptography.LegacyCryptography;

import java.util.regex.Pattern;

/**
 * The markers of encrypted values, and decryption of a value that may be encrypted.
 */
public final class Cryptography
{
	/**
	 * A whole wrapped legacy value, ENC(Base64 text); group 1 is the Base64 text.
	 */
	public static final Pattern LEGACY_ENCRYPT_PATTERN = Pattern.compile("ENC\\(([A-Za-z0-9+/]+={0,2})\\)");

	/**
	 * A whole value wrapped by a CryptographyInstance, ENCK(Base64 text); group 1 is the Base64 text.
	 */
	public static final Pattern ENCRYPT_PATTERN = Pattern.compile("ENCK\\(([A-Za-z0-9+/]+={0,2})\\)");

	private Cryptography()
	{
		// nothing to do here
	}

	/**
	 * Decrypts a wrapped value of either kind, the legacy one with the legacy key and the other with the
	 * system key; returns anything else unchanged. No key store is opened for a value that is not wrapped.
	 */
	public static String decryptIfNeeded(String value)
	{
		if (LegacyCryptography.isEncrypted(value))
		{
			return LegacyCryptography.decrypt(value);
		}
		if (value != null && ENCRYPT_PATTERN.matcher(value).matches())
		{
			return new CryptographyInstance().decrypt(value);
		}
		return value;
	}
}
