/*
 * Reads one package's metadata from the packageMetaInfo.xml file beside that package. A
 * ResourceLoader supplies the stream. The whole stream is read as text with
 * ContextLoader.getInputAsString and turned into an object by ContextLoader's shared FAST_XSTREAM.
 * The write path uses PRETTY_XSTREAM. Each read builds a short-lived instance that holds the
 * package name only for the resource path and the error message.
 */
package com.norritec.shared.context;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.environ.PackageMetaInfo;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Load application package specific metadata from the packageMetaInfo.xml files
 */
final class PackageMetaInfoLoader  {

   
    private final String packageName;

    private static final Logger logger = LoggerFactory.getLogger(PackageMetaInfo.class);

    private PackageMetaInfoLoader(String packageName) {
        this.packageName = packageName;
    }
    /**
     * Serialize the packageMetaInfo to the specified file. This method requires that the parent directory exists.
     * @param packageMetaInfo
     * @param outputFile
     */
    static void serializeDataToStream(PackageMetaInfo packageMetaInfo, File outputFile) {
        // Try-with-resources closes the file even if toXML throws. IOException from opening, such
        // as a missing parent directory, or from closing is wrapped. XStream runtime exceptions
        // pass through unwrapped.
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            ContextLoader.PRETTY_XSTREAM.toXML(packageMetaInfo, outputStream);
        }
        catch (IOException e) {
            throw LoggedException.wrap(logger, "Unable to serialize metadata to file '" + outputFile + "'", e);
        }
    }
    
    static PackageMetaInfo read(String packageName, ResourceLoader resourceFinder) {
        PackageMetaInfoLoader packageMetaInfoLoader = new PackageMetaInfoLoader(packageName);
        return packageMetaInfoLoader.getContextEntities(resourceFinder);
    }

    private PackageMetaInfo getContextEntities(ResourceLoader resourceFinder) {
        
        // For example, "com.norritec.abc.domain" becomes "com/norritec/abc/domain/packageMetaInfo.xml".
        InputStream inputStream =
            resourceFinder.getResourceAsStream(
                this.packageName.replace('.', '/')
                    + '/'
                    + "packageMetaInfo.xml");
        return getManagedObjectDataAndExtractHashInfo(inputStream);
    }

    
    private PackageMetaInfo getManagedObjectDataAndExtractHashInfo(final InputStream inputStream) {
        
        // If getResourceAsStream returned null, the InputStreamReader constructor throws
        // NullPointerException here, outside the try, so it reaches the caller unwrapped.
        final BufferedReader bufferedStream = new BufferedReader(new InputStreamReader(inputStream));
        PackageMetaInfo result = null;

        try (bufferedStream) {
            String xmlString = ContextLoader.getInputAsString(bufferedStream);
            // The cast fails with ClassCastException when the XML root is another type. Like parse
            // errors, it is caught and wrapped below with the package name.
            result = (PackageMetaInfo) ContextLoader.FAST_XSTREAM.fromXML(xmlString);
            inputStream.close();
            
        }
        catch (Exception e) {
            throw LoggedException.wrap(logger, "Error reading PackageMetaInfo info file for package " + packageName, e);
        }
        return result;
    }
}
