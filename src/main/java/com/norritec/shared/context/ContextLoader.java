package com.norritec.shared.context;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.environ.CobolAlgorithmInterfaceDefinition;
import com.norritec.shared.environ.ContextManagedObjectData;
import com.norritec.shared.environ.ContextManagedObjectSet;
import com.norritec.shared.environ.LookupFieldDefinition;
import com.norritec.shared.environ.PackageMetaInfo;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * A class that knows how to load metadata needed by the application context
 */
public final class ContextLoader {
	/**
	 * These are shared with PackageMetaInfoLoader: FAST_XSTREAM parses metadata XML and
	 * PRETTY_XSTREAM writes it.
	 */
	final static XStream FAST_XSTREAM = new XStream(new PureJavaReflectionProvider(), new DomDriver());
	final static XStream PRETTY_XSTREAM = new XStream(new PureJavaReflectionProvider(), new DomDriver());
	static {
		acceptMetadataTypes(FAST_XSTREAM);
		acceptMetadataTypes(PRETTY_XSTREAM);
	}
	private static Logger logger = LoggerFactory.getLogger(ContextLoader.class);
	private final String applicationName;
	private final InputStream inputStream;
	/**
	 * Keeps the raw XML text of the last read, filled in by
	 * getManagedObjectDataAndExtractHashInfo.
	 */
	private String xmlString;

	/**
	 * Lets the XStream instance read the project's own types, and convert the JDK's empty and
	 * array-backed lists, sets and maps that definitions hold, whose fields XStream cannot reach on
	 * Java 17. An array-backed list is read back as an ArrayList.
	 */
	private static void acceptMetadataTypes(final XStream xstream) {
		xstream.allowTypesByWildcard(new String[] {"com.norritec.**"});
		for (final Object empty : new Object[] {Collections.emptyList(), Collections.emptySet(), Collections.emptyMap()}) {
			xstream.registerConverter(new SingleValueConverter() {
				public boolean canConvert(Class type) {
					return type == empty.getClass();
				}

				public String toString(Object value) {
					return "";
				}

				public Object fromString(String text) {
					return empty;
				}
			});
		}
		xstream.registerConverter(new CollectionConverter(xstream.getMapper(), Arrays.asList().getClass()) {
			@Override
			protected Object createCollection(Class type) {
				return new ArrayList<Object>();
			}
		});
	}

	public ContextLoader(final String applicationName, final InputStream inputStream) {
		this.applicationName = applicationName;
		this.inputStream = inputStream;
	}

	/**
	 * Any failure while reading or parsing is rethrown as a LoggedException naming the
	 * application. Closing the reader also closes inputStream, so one ContextLoader can load only
	 * once.
	 */
	private ContextManagedObjectData deserializeDataFromStream() {
		InputStreamReader streamReader;

		streamReader = new InputStreamReader(inputStream);
		ContextManagedObjectData contextManagedObjectData = null;

		try {
			contextManagedObjectData = getManagedObjectDataAndExtractHashInfo();
		}
		catch (Throwable e) {
			throw LoggedException.wrap(logger, "Error parsing xml from application " + this.applicationName
					+ "'s  input file", e);
		}
		finally {
			try {
				streamReader.close();
			}
			catch (IOException e) {
				throw LoggedException.wrap(logger, "Error closing deserialization stream", e);
			}
		}
		return contextManagedObjectData;
	}

	/**
	 * Load the metadata and initialize <code>contextManagedObjectSet</code>, <code>packages</code> and
	 * <code>cobolAlgorithmInterfaceExtensions</code> with the metadata
	 * 
	 * @param contextManagedObjectSet
	 * @param packages
	 * @param cobolAlgorithmInterfaceExtensions
	 * @param lookupBaseNamesByFieldName
	 * @param resourceFinder
	 * @param mustLoadAllPackages
	 */
	public void loadFromStream(
			final ContextManagedObjectSet contextManagedObjectSet,
			final Map<String, PackageMetaInfo> packages,
			final Map<String, CobolAlgorithmInterfaceDefinition> cobolAlgorithmInterfaceExtensions,
			final Map<String, String> lookupBaseNamesByFieldName,
			final ResourceLoader resourceFinder,
			final boolean mustLoadAllPackages) {
		// This check must come before deserializing, which wraps inputStream in a reader.
		if (inputStream == null) {
			throw LoggedException.raised(logger, "Input inputStream cannot be null");
		}
		final ContextManagedObjectData data = deserializeDataFromStream();

		// When a package fails to load and mustLoadAllPackages is true, loading aborts. Otherwise
		// the package is left out of packages, and the warning is only logged when debug is
		// enabled.
		for (String packageName : data.getDomainPackages()) {
			try {
				PackageMetaInfo packageMetaInfo = PackageMetaInfoLoader.read(packageName, resourceFinder);
				packages.put(packageName, packageMetaInfo);
			}
			catch (Exception e) {
				if (mustLoadAllPackages) {
					throw LoggedException.wrap(logger, "Unable to load metadata for package " + packageName, e);
				}
				else {
					if (logger.isDebugEnabled()) {
						logger
								.warn(
										"Exception encountered loading some package metadata. Not all packages are required so execution was not stopped.",
										e);
					}
				}

			}
		}
		// Definitions from the XML go into the map before discovery, because
		// getValidatedSpecifiedLookupDefinition reads them back from it to check them.
		contextManagedObjectSet.getLookupFieldClasses().putAll(data.getLookupFieldClasses());
		addDiscoverableLookups(contextManagedObjectSet.getLookupFieldClasses(), lookupBaseNamesByFieldName,
				resourceFinder);
		cobolAlgorithmInterfaceExtensions.putAll(data.getCobolAlgorithmInterfaceExtensions());
	}

	private void addDiscoverableLookups(
			final Map<String, LookupFieldDefinition> lookupFieldClasses,
			Map<String, String> lookupBaseNamesByFieldName,
			ResourceLoader resourceFinder) {
		long start = logger.infoStart("Discovering lookups for " + this.applicationName);
		int interfacesCount = 0;
		int manualCount = 0;
		for (Map.Entry<String, String> entry : lookupBaseNamesByFieldName.entrySet()) {
			final String fieldName = entry.getKey().trim();
			final String baseInterfaceName = entry.getValue();
			// For example, applicationName "abc" and base name "status" give the interface
			// com.norritec.abc.api.lookup.StatusLookup.
			final String packageName = "com.norritec." + this.applicationName + ".api.lookup";
			final String interfaceName = packageName + "." + StringUtilities.capitalizeFirst(baseInterfaceName)
					+ "Lookup";

			final boolean interfaceExists = resourceFinder.javaFileExists(interfaceName);
			final LookupFieldDefinition specifiedDef = getValidatedSpecifiedLookupDefinition(lookupFieldClasses,
					fieldName, interfaceName, interfaceExists);
			// A field with neither an interface nor a specified definition is skipped. A found
			// interface replaces any specified definition with a new one, which keeps only the
			// validated manual implementation class.
			if (interfaceExists) {
				interfacesCount++;
				// be sure to trim fieldName here!
				LookupFieldDefinition def = new LookupFieldDefinition();
				def.setFieldName(fieldName.trim());
				def.setInterfaceName(interfaceName);
				lookupFieldClasses.put(fieldName, def);

				final String theImplClassName = getValidatedImplClass(interfaceName, specifiedDef, resourceFinder);
				if (theImplClassName != null) {
					def.setManualImplementationClassName(theImplClassName);
					manualCount++;
				}
			}
		}
		logger.infoTime("Done discovering " + this.applicationName + " lookups (generated=" + interfacesCount
				+ ", manual=" + manualCount + ")", start);
	}

	/**
	 * Returns the manual implementation class name, or null to use the generated one. For
	 * interface X the discoverable class is X_Impl.
	 */
	private String getValidatedImplClass(
			final String interfaceName,
			final LookupFieldDefinition specifiedDef,
			final ResourceLoader resourceFinder) {
		final String discoverableImplClassName = interfaceName + "_Impl";
		final boolean discoverableLookupImplExists = resourceFinder.javaFileExists(discoverableImplClassName);

		String specifiedImplClassName = getSpecifiedImplClassName(specifiedDef, resourceFinder);
		boolean specifiedImplClassExists = specifiedImplClassName != null;

		// A specified class equal to the discoverable one is not ambiguous; it is accepted when it
		// exists.
		if (discoverableImplClassName.equals(specifiedImplClassName)) {
			if (discoverableLookupImplExists) {
				// the specified Impl class is the discoverable one; accept it
				return discoverableImplClassName;
			}
			// if nonexistent, ignore it and set manual implementation class name to null
			return null;
		}

		// Nothing found? Just use the generated
		if (!discoverableLookupImplExists && !specifiedImplClassExists) {
			return null;
		}

		// At this point we are down to
		// specified != null and discovered is non-existent, OR
		// specified == null and discovered is existent, OR
		// specified not-equal to discovered and discovered is existent
		// And we know specified always exists (or is null)!
		return getDiscoveredImplClass(discoverableImplClassName, discoverableLookupImplExists, specifiedImplClassName,
				specifiedImplClassExists);
	}

	/**
	 * Throws when the definition names an implementation class that does not exist, so a non-null
	 * return always names an existing class.
	 */
	private String getSpecifiedImplClassName(
			final LookupFieldDefinition specifiedDef,
			final ResourceLoader resourceFinder) {
		String specifiedImplClassName = specifiedDef != null ? specifiedDef.getManualImplementationClassName() : null;
		if (specifiedImplClassName != null && !resourceFinder.javaFileExists(specifiedImplClassName)) {
			throw LoggedException.raised(logger, "Specified lookup definition specifies Impl class "
					+ specifiedImplClassName + " that does not exist!");
		}
		return specifiedImplClassName;
	}

	private String getDiscoveredImplClass(
			final String discoverableImplClassName,
			final boolean discoverableLookupImplExists,
			String specifiedImplClassName,
			boolean specifiedImplClassExists) {
		// When both classes exist and differ, this fails rather than picking one.
		if (discoverableLookupImplExists && specifiedImplClassExists) {
			// this is one of the most tricky cases
			throw LoggedException.raised(logger, "Both specified lookup definition impl class "
					+ specifiedImplClassName + " AND discoverable lookup class " + discoverableImplClassName
					+ " exist. This is an ambiguous result.");
		}
		if (discoverableLookupImplExists) {
			logger.debug("Found no Impl in specified lookup definition, but discoverable Impl class "
					+ discoverableImplClassName + " exists, so using it.");
			return discoverableImplClassName;
		}
		// no need to check specified not-existent because we have already done so above
		logger.debug("Using specified Impl class " + specifiedImplClassName);
		return specifiedImplClassName;
	}

	/**
	 * Returns null when the XML specifies no definition for the field. Otherwise it requires the
	 * specified interface name to equal the discovered one and the interface to exist.
	 */
	private LookupFieldDefinition getValidatedSpecifiedLookupDefinition(
			final Map<String, LookupFieldDefinition> lookupFieldClasses,
			final String fieldName,
			final String interfaceName,
			final boolean interfaceExists) {
		final LookupFieldDefinition existingDef = lookupFieldClasses.get(fieldName);
		if (existingDef == null) {
			return null;
		}
		final String existingInterfaceName = existingDef.getInterfaceName();
		if (!existingInterfaceName.equals(interfaceName)) {
			throw LoggedException.raised(logger, "The specified lookup definition has interface "
					+ existingInterfaceName + ", while the discovered interface is " + interfaceName
					+ ". These should be the same.");
		}
		if (!interfaceExists) {
			throw LoggedException.raised(logger, "There is a specified lookup field definition for field " + fieldName
					+ ", yet no interface " + interfaceName + " exists.");
		}
		return existingDef;

	}

	public static void serializeDataToStream(
			PackageMetaInfo packageMetaInfo,
			File outputFile) {
		PackageMetaInfoLoader.serializeDataToStream(packageMetaInfo, outputFile);
	}

	/**
	 * Serialize the contextManagedObjectData to the specified filename. This method requires that
	 * the parent directory exists.
	 * 
	 * @param applicationName
	 * @param pathPrefix
	 * @param contextManagedObjectData
	 */
	public static void serializeDataToStream(
			final String applicationName,
			final File pathPrefix,
			final ContextManagedObjectData contextManagedObjectData) {
		// Set the file path to root of app electric resource path structure 
		final File targetDirectory = new File(pathPrefix, ApplicationProperties.getRootToDomainRootPath(applicationName));
		// mkdirs creates the missing parent directories too; its result is not checked. If the
		// directory is still missing, opening the output file fails and the IOException is wrapped.
		targetDirectory.mkdirs();

		// Within the root set the file name of the managed objects resource
		final File outputFile = new File(targetDirectory, "contextManagedObjects.xml");

		// Once all infrastructure is built write the data out to a file
		serializeDataToStream(outputFile, contextManagedObjectData);
	}

	/**
	 * Serialize the contextManagedObjectData to the specified filename. This method requires that
	 * the parent directory exists.
	 * 
	 * @param outputFile
	 * @param contextManagedObjectData
	 */
	private static void serializeDataToStream(
			final File outputFile,
			final ContextManagedObjectData contextManagedObjectData) {
		// try-with-resources closes the file even when toXML throws.
		try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
			PRETTY_XSTREAM.toXML(contextManagedObjectData, outputStream);
		}
		catch (IOException e) {
			throw LoggedException.wrap(logger, "Unable to serialize metadata to file '" + outputFile + "'", e);
		}
	}

	private ContextManagedObjectData getManagedObjectDataAndExtractHashInfo() {
		final BufferedReader bufferedStream = new BufferedReader(new InputStreamReader(inputStream));
		try {
			this.xmlString = getInputAsString(bufferedStream);
		}
		catch (Exception e) {
			throw LoggedException.wrap(logger, "Error reading managed objects file for application "
					+ this.applicationName, e);
		}
		// A root element of another type fails the cast; deserializeDataFromStream wraps that like
		// a parse error.
		return (ContextManagedObjectData) FAST_XSTREAM.fromXML(this.xmlString);
	}

	/**
	 * For {"a","b"} this gives com\.norritec\.((a)|(b))\..* . Names are inserted unescaped, so regex
	 * characters in them act as regex. An empty array gives an empty group, matching "com.norritec.."
	 * followed by anything.
	 */
	static String getRegex(String[] appNamesForRegex) {
		String appGroupingExpression = "(";
		for (int i = 0; i < appNamesForRegex.length; i++) {
			if (i > 0) {
				appGroupingExpression += "|";
			}
			appGroupingExpression += "(" + appNamesForRegex[i] + ")";
		}
		appGroupingExpression += ")";
		return "com\\.norritec\\." + appGroupingExpression + "\\..*";
	}

	/**
	 * Lines are joined with "\n", and a newline is added only when another line follows, so there
	 * is no trailing newline. Reading goes on to the end of the input. The reader, and with it the
	 * underlying stream, is always closed on normal return.
	 */
	static String getInputAsString(BufferedReader bufferedStream) throws IOException {
		StringBuilder builder = new StringBuilder();
		String line = bufferedStream.readLine();
		while (line != null) {
			builder.append(line);
			line = bufferedStream.readLine();
			if (line != null) {
				builder.append("\n");
			}
		}
		bufferedStream.close();
		return builder.toString();
	}
}
