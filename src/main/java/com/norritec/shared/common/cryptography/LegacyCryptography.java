package com.norritec.shared.common.cryptography;

import com.norritec.shared.common.Cryptography;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Static methods for legacy cryptography (and for legacy encrypted data):
 * encryption and decryption.
 * 
 * They delegate the work to a default LegacyCryptographyInstance.
 */
public final class LegacyCryptography
{	
	private static final Logger logger = LoggerFactory.getLogger(LegacyCryptography.class);

	private LegacyCryptography()
	{
		// nothing to do here
	}
	
	/**
	 * Returns a new LegacyCryptographyInstance, through which all the static methods of this class work.
	 */
	public static LegacyCryptographyInstance getDefaultInstance()
	{
		// A fresh instance is created on every call, so the static helpers share no instance state
		// between calls.
		return new LegacyCryptographyInstance();
	}
	
	/**
	 * Converts a provided plaintext string into an encrypted string.
	 * 
	 * @param plaintext
	 *            The not yet encrypted string.
	 * 
	 * @return A string containing the encrypted string
	 */
	public static String encrypt(String plaintext) {
		LegacyCryptographyInstance cryptographyInstance = getDefaultInstance();
		return cryptographyInstance.encrypt(plaintext);
	}
	
	/**
	 * Decrypts the given encrypted string.
	 * 
	 * @param encryptedString Encrypted string
	 */
	public static String decrypt(String encryptedString) {
		LegacyCryptographyInstance cryptographyInstance = getDefaultInstance();
		return cryptographyInstance.decrypt(encryptedString);
	}
	
	/**
	 * If an encrypted string is given, it will decrypt it. Otherwise, the input is returned unchanged.
	 */
	public static String decryptIfNeeded(String value) {
		LegacyCryptographyInstance cryptographyInstance = getDefaultInstance();
		return cryptographyInstance.decryptIfNeeded(value);
	}
	
	/**
	 * A null value is never reported as encrypted. matches() requires the whole value to fit the
	 * legacy pattern, not just a substring of it.
	 */
	public static boolean isEncrypted(String value) {
		if (value == null) return false;
		return Cryptography.LEGACY_ENCRYPT_PATTERN.matcher(value).matches();
	}

	/**
	 * Encrypt some bytes.
	 */
	public static String encryptAndWrapBytes(byte[] plaintextBytes) {
		LegacyCryptographyInstance cryptographyInstance = getDefaultInstance();
		return cryptographyInstance.encryptAndWrapBytes(plaintextBytes);
	}
	
	/**
	 * Encrypts and wraps a string.
	 */
	public static String encryptAndWrap(String value) {
		LegacyCryptographyInstance cryptographyInstance = getDefaultInstance();
		return cryptographyInstance.encryptAndWrap(value);
	}	


	/**
	 * Compute an authenticatable digest over the given plaintext.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static String computeDigest(String plaintext) {
		LegacyCryptographyInstance cryptographyInstance = getDefaultInstance();
		return cryptographyInstance.computeAuthenticatableDigest(plaintext);
	}
	
	/**
	 * Same as isAuthentic.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static boolean isHashValid( String data, String hash ) {
		return isAuthentic(data, hash);
	}

	/**
	 * Tests whether the provided digest is a digest over the given plaintext. This is intended
	 * to work together with the computeDigest method.
	 * 
	 * @return true iff the digest is a digest over the plaintext.
	 */
	public static boolean isAuthentic(String plaintext, String digest) {
		LegacyCryptographyInstance cryptographyInstance = getDefaultInstance();
		return cryptographyInstance.isAuthentic(plaintext, digest);
	}
	
	/**
	 * With no arguments, the tool prompts with the default text and prints the result to standard
	 * output.
	 */
	public static void main(String[] args) {
        if (args.length == 0)
        {
            encryptPasswordInteractively(null, null);
        } else
        {
            processWithArguments(args);
        }
	}
	
	private static void processWithArguments(String[] args) {
        CommandLineParser parser = new GnuParser();
        Options options = getCommandLineOptions();
        
        CommandLine commandLine;
        try {
            // Arguments that cannot be parsed print usage and exit with status -1.
            commandLine = parser.parse(options, args, false);
        } catch (ParseException e) {
            exitWithCommandLineError(options);
            return;
        }

        // -f writes the result to a file; -t, if also given, replaces the prompt text.
        if (commandLine.hasOption('f'))
        {
            if (commandLine.hasOption('p'))
            {
                exitWithCommandLineError(options);
            }
            encryptPasswordInteractively(commandLine.getOptionValue('f'), commandLine.getOptionValue('t'));
            return;
        }

        if (!commandLine.hasOption('p'))
        {
			// If there is a message for the user, but no file to save to, that's fine, but we still use encrypt interactively
			if (commandLine.hasOption("t"))
			{
				// -t on its own still runs interactively and prints the result to standard output.
				encryptPasswordInteractively(null, commandLine.getOptionValue('t'));
				return;
			}

			exitWithCommandLineError(options);
        }
	}

	private static void exitWithCommandLineError(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("Cryptography (invoke with no arguments to encrypt interactively; the arguments are mutually exclusive)", options);
        System.exit(-1);
	}

	private static Options getCommandLineOptions() {
		Options options = new Options();
		options.addOption("f", true, "file to output encrypted password");
		options.addOption("t", true, "custom user prompt message");
		return options;
	}

	private static void encryptPasswordInteractively(String outputFilepath, String customPrompt)
	{
		// System.console() is null when there is no interactive terminal, for example when input
		// or output is redirected. Without a console, readPassword cannot read without echo.
		final Console console = System.console();
		if (console == null)
		{
		    System.out.println("No console available for secure input");
			System.exit(-1);
			return;
		}
		String prompt = ((customPrompt != null) ? customPrompt : "Enter the password to encrypt") + " (or hit ENTER to quit): ";
		final StringBuilder buf = new StringBuilder();
		// Copies the prompt's leading spaces so the re-entry and mismatch lines line up under it.
		// For example, a prompt starting with two spaces gives two spaces of padding; the default
		// prompt gives none.
		for (int i = 0; i < prompt.length(); i++)
		{
			char ch = prompt.charAt(i);
			if (ch != ' ') break;
			buf.append(' ');
		}
		final String padding = buf.toString();
		char[] passwordChars;
		while (true)
		{
			passwordChars = console.readPassword(prompt);
			// Pressing ENTER at the first prompt, or reaching end of input, exits with status 0
			// without encrypting anything.
			if ((passwordChars == null) || (passwordChars.length == 0))
			{
				System.exit(0);
			}
			// On a mismatch the loop restarts at the first prompt, so both entries must be typed
			// again.
			final char[] password2Chars = console.readPassword(padding + "Re-enter the password: ");
			if (Arrays.equals(passwordChars, password2Chars))
			{
				Arrays.fill(password2Chars, ' ');
				break;
			}
			System.out.println(padding + "The passwords don't match. Please retry.");
		}
		final ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		try
		{
			// The password's UTF-8 bytes are what gets encrypted, not its chars.
			final OutputStreamWriter outStreamWriter = new OutputStreamWriter(outBytes, "UTF-8");
			outStreamWriter.write(passwordChars);
			// The chars are overwritten once handed to the writer. close() then flushes the
			// encoded bytes into outBytes, which is read only after that.
			Arrays.fill(passwordChars, ' ');
			outStreamWriter.close();
		}
		catch (UnsupportedEncodingException e)
		{
			throw LoggedException.raised(logger, "Unexpected UnsupportedEncodingException for UTF-8; this should never happen");
		}
		catch (IOException e)
		{
			throw LoggedException.raised(logger, "Unexpected IOException");
		}
		final String encryptedPassword = LegacyCryptography.encryptAndWrapBytes(outBytes.toByteArray());
		if (outputFilepath == null)
		{
			System.out.println("The encrypted password is:");
			System.out.println(encryptedPassword);
		}
		else
		{
			// Create the output file.
			final File outFile = new File(outputFilepath);
			// Any existing file is deleted first so that createNewFile can create a new one.
			// createNewFile returns false if a file exists again by then.
			if (outFile.exists())
			{
				if (!outFile.delete())
				{
					throw LoggedException.raised(logger, "Unable to delete old output file '" + outputFilepath + "'");
				}
			}
			try
			{
				if (!outFile.createNewFile())
				{
					throw LoggedException.raised(logger, "Unable to create output file '" + outputFilepath + "'");
				}
			}
			catch (IOException e)
			{
				throw LoggedException.raised(logger, "Unexpected IOException while attempting to create output file '" + outputFilepath + "'");
				
			}
			PrintWriter outWriter;
			try
			{
				// The wrapped value is written as ASCII, followed by a single newline.
				outWriter = new PrintWriter(outFile, "ASCII");
			}
			catch (FileNotFoundException e)
			{
				throw LoggedException.raised(logger, "Unexpected FileNotFoundException while writing to newly created output file '" + outputFilepath);
			}
			catch (UnsupportedEncodingException e)
			{
				throw LoggedException.raised(logger, "Unexpected UnsupportedEncodingException");
			}
			outWriter.write(encryptedPassword);
			outWriter.append('\n');
			outWriter.close();
		}
	}
}
