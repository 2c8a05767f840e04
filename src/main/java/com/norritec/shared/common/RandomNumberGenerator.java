package com.norritec.shared.common;

import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.codec.binary.Base64;

/**
 * Utility class to generate a Base64 encoded random string. Uses the SHA1PRNG algorithm.
 */
public class RandomNumberGenerator
{
    /**
     * Logger class instance used by this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(RandomNumberGenerator.class);

    /**
     * Main method that writes a generated random string to the file given with -f.
     *
     * @param args String[] variable with command line arguments
     */
    public static void main(String[] args)
    {
        CommandLineParser parser = new DefaultParser();
        Options options = getCommandLineOptions();

        CommandLine commandLine;
        try {
            // With the third argument true, parsing stops at the first token it does not recognise
            // instead of failing. That token and everything after it are left unparsed.
            commandLine = parser.parse(options, args, true);
        }
        catch (ParseException e) {
            // exitWithCommandLineError ends the JVM. The return only keeps commandLine definitely
            // assigned for the compiler.
            exitWithCommandLineError(options);
            return;
        }

        boolean encryptToFile = commandLine.hasOption('f');

        if (! encryptToFile) {
            exitWithCommandLineError(options);
            return;
        }
        String filename = commandLine.getOptionValue('f');

        if (filename == null) {
            exitWithCommandLineError(options);
        }

        String generatedRandomString = generateRandomString();
        writeEncodedStringToFile(filename, generatedRandomString);
    }

    /**
     * Writes the encoded string to the given output file.
     *
     * @param outputFilepath String path to output file
     * @param generatedRandomString Base64 encoded random String
     */
    private static void writeEncodedStringToFile(String outputFilepath, String generatedRandomString)
    {
        // An existing file at the path is deleted and recreated, so earlier contents never remain
        // ahead of the new value.
        File outFile = createEmptyFile(outputFilepath);
        PrintWriter writer;
        try {
            // ASCII is enough because Base64 output uses only ASCII characters.
            writer = new PrintWriter(outFile, "ASCII");
        }
        catch (FileNotFoundException e) {
            throw LoggedException.raised(logger,
                "Unexpected FileNotFoundException while writing to newly created output file '" + outputFilepath);
        }
        catch (UnsupportedEncodingException e) {
            throw LoggedException.raised(logger, "Unexpected UnsupportedEncodingException");
        }
        writer.write(generatedRandomString);
        // The file ends up holding the encoded string followed by a single newline.
        writer.append('\n');
        writer.close();
    }

    /**
     * Creates an empty output file at specified path.
     *
     * @param outputFilepath String path to output file
     * @return <code>File</code> instance the of new empty output file which can be appended to.
     */
    private static File createEmptyFile(String outputFilepath)
    {
        File outFile = new File(outputFilepath);
        if (outFile.exists()) {
            if (! outFile.delete()) {
                throw LoggedException.raised(logger,
                    "Unable to delete old output file '" + outputFilepath + "'");
            }
        }
        try {
            if (! outFile.createNewFile()) {
                throw LoggedException.raised(logger,
                    "Unable to create output file '" + outputFilepath + "'");
            }
        }
        catch (IOException e) {
            throw LoggedException.raised(logger,
                "Unexpected IOException while attempting to create output file '" + outputFilepath + "'");
        }
        return outFile;
    }

    /**
     * Processes of incorrect command line usage.
     *
     * @param options Options required to correctly invoke application
     */
    private static void exitWithCommandLineError(Options options)
    {
        HelpFormatter formatter = new HelpFormatter();
        // The same usage text is printed whether the arguments failed to parse or -f was missing.
        formatter.printHelp("Invoked with no options. -f is needed with filename", options);

        // Any non-zero status tells a calling script that no file was written.
        System.exit(- 1);
    }

    /**
     * Enumerates command line options expected by application
     *
     * @return <code>Options</code> object containing all command line options expected by this application
     */
    private static Options getCommandLineOptions()
    {
        Options options = new Options();

        options.addOption("f", true, "file to output encoded value");

        return options;
    }

    /**
     * Generates 32 random bytes and returns them Base64 encoded.
     *
     * @return <code>String</code> object of with value of Base64 encoded random number
     */
    public static String generateRandomString()
    {
        SecureRandom secureRandomGenerator;
        try {
            // The algorithm is requested by name. A runtime whose providers lack it fails here
            // with an unchecked LoggedException.
            secureRandomGenerator = SecureRandom.getInstance("SHA1PRNG");
        }
        catch (NoSuchAlgorithmException e) {
            throw LoggedException.wrap(logger, "Unexpected NoSuchAlgorithmException", e);
        }
        // 32 bytes encode to 44 Base64 characters: 11 groups of 4, the last padded with one '='.
        // encodeBase64 adds no line breaks.
        byte[] randomBytes = new byte[32];
        secureRandomGenerator.nextBytes(randomBytes);

        // Use commons-codec to encode to base64
        byte[] encoded = Base64.encodeBase64(randomBytes);

        // Create an ASCII string from the base64.
        try {
            String generatedRandomString = new String(encoded, "ASCII");
            return generatedRandomString;
        }
        catch (UnsupportedEncodingException e) {
            throw LoggedException.wrap(logger, "Unexpected UnsupportedEncodingException", e);
        }
    }
}
