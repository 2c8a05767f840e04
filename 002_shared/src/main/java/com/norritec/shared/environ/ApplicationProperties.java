package com.norritec.shared.environ;

import com.norritec.shared.common.Cryptography;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.context.ApplicationMode;
import com.norritec.shared.context.ApplicationRunMode;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;

import org.apache.log4j.PropertyConfigurator;

/**
 * This is a singleton class that presents the names of the SPL properties and access to their
 * values. It holds the application specific properties (read from spl.properties, optionally
 * overridden by an external file, and combined with the System properties) which are also used to
 * configure log4j. The log4j configuration determines whether output goes to the console or a log
 * file. <br/>
 * <br/>
 * Log4j Property Information:
 * <table>
 * <tr>
 * <th>Property Name</th>
 * <th>Value</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td rowspan="4">log4j.rootLogger</td>
 * <td>FATAL</td>
 * <td>Just output to the console what is the most severe</td>
 * </tr>
 * <tr>
 * <td>FATAL, TXT</td>
 * <td>Log fatals onto the log file</td>
 * </tr>
 * <tr>
 * <td>INFO, LOGFILE</td>
 * <td>Output all logger information to the console, just write informational messages to the log
 * file</td>
 * </tr>
 * <tr>
 * <td>INFO, LOGFILE, TXT</td>
 * <td>Output all logger information to the log file</td>
 * </tr>
 * </table>
 *
 */
public final class ApplicationProperties {

  /////////////////////////////////////////////////////////////////////////////
  // Public.
  /////////////////////////////////////////////////////////////////////////////

  /**
   * Name of environment variable pointing to the extracted SPLEBASE.
   */
  public static final String EXT_SPLEBASE = System.getenv("SPLEBASE");

  /** The name of the override properties directory (unset until initialization) */
  private static String overridePropsDir = null;

  // Artifact Processor properties

  /**
   * This is the property used to set the location of the directory where the Xml artifact files
   * lives. This directory is where the Artifact Processor will start while processing artifact
   * files.
   */
  public static final String INPUT_DIR_PROP_NAME = "spl.tools.artifact.manual.sourcedir";

  /**
   * This is the property used to set the location of the directory where hand written COBOL code
   * lives. The Artifact Generator will use this code to create replace files.
   */
  public static final String COBOL_DIR_PROP_NAME = "spl.tools.artifact.cobol.sourcedir";

  /**
   * This is the property used to set the location of the directory where the Artifact Processor
   * will write to while generating the java source. This files created here will be compiled in the
   * compile step of the process.
   */
  public static final String OUTPUT_DIR_PROP_NAME = "spl.tools.artifact.generated.sourcedir";

  /**
   * This property defines what applications are loaded. This is a comma delimited list.
   */
  public static final String LOADED_APPLICATIONS_PROP_NAME = "spl.tools.loaded.applications";

  // Runtime properties

  /**
   * This flag indicates what encoding the bytes inside the COBOL database should be interpreted in
   */
  public static final String COBOL_BYTE_ENCODING = "spl.runtime.cobol.encoding";

  /**
   * When running against a UTF8 oracle database, certain optimizations can be made for COBOL
   */
  public static final String UTF8_DATABASE = "spl.runtime.utf8Database";

  /**
   * This flag indicates if a socket call should be used for COBOL calls.
   */
  public static final String USE_COBRCALL = "spl.runtime.cobol.cobrcall";

  /**
   * This property defines the location for the regular expression for syntax replacement from
   * Database 2 to Oracle. Note: this is used only for development purpose.
   */
  public static final String DEV_REGEX_LOCATION = "spl.development.cobol.dbregex";

  /**
   * This property defines the directory where files used for record/playback/diff for cobol are
   * stored.
   */
  public static final String SVC_RECORD_DIR = "spl.runtime.service.recorddir";

  /**
   * This property defines the value that will be treated as the 'high value' date used by
   * COBOL
   * code
   */
  public static final String HIGH_VALUES_PROP_NAME = "spl.runtime.sql.highValue";

  /**
   * This property defines the fetch size used by COBOL SQL.
   */
  public static final String COBOL_SQL_FETCH_SIZE = "spl.runtime.cobol.sql.fetchSize";

  /**
   * This property turns off the caching of queries as much as possible (and is only available for
   * Oracle). Only behaviorally independent queries are cached - queries like highest endeff dt are
   * not cached. Queries that are updateable will also not be cached. Be careful about the
   * consequences between having this property turned on and off.
   */
  public static final String DISABLE_COBOL_QUERY_CACHE =
      "spl.runtime.cobol.sql.disableQueryCache";

  /**
   * This property turns off the COBOL deferred SQL inserts. By default inserts are deferred until
   * the last possible moment.
   */
  public static final String DISABLE_COBOL_DEFERRED_INSERTS =
      "spl.runtime.cobol.sql.disableDeferredInserts";

  /**
   * This property defines the number of queries that can be cached
   */
  public static final String COBOL_QUERY_CACHE_MAX_ENTRIES =
      "spl.runtime.cobol.sql.cache.maxTotalEntries";

  /**
   * This property sets the fetch size for the number of rows that are cached. By default any
   * returned row is cached, but when the result set size exceeds this property, the entry is
   * removed.
   */
  public static final String COBOL_CURSORED_QUERY_CACHE_MAX_ROWS =
      "spl.runtime.cobol.sql.cursoredCache.maxRows";

  /**
   * Determine the size for the statement cache on a per oracle connection basis
   */
  public static final String ORACLE_STATEMENT_CACHE_SIZE =
      "spl.runtime.oracle.statementCacheSize";

  /**
   * This property defines the number of records that will be fetched when lists are being
   * returned.
   */
  public static final String LIST_RESULT_FETCH_SIZE = "spl.runtime.sql.fetchSize";

  /**
   * This property defines the value that will be treated as the 'low value' date used by
   * COBOL
   * code
   */
  public static final String LOW_VALUES_PROP_NAME = "spl.runtime.sql.lowValue";

  /**
   * This property defines the property used to indicate whether the interface to a remote JVM
   * should be used to invoke COBOL code.
   */
  public static final String USE_REMOTE_COBOL_JVM =
      "spl.runtime.cobol.remote.jvm";

  /**
   * This property defines the property used to define the jvm command to use when starting a Remote
   * COBOL JVM.
   */
  public static final String REMOTE_COBOL_JVM_COMMAND =
      "spl.runtime.cobol.remote.jvmcommand";

  /**
   * This property defines any additional jvm options to use when starting a remote COBOL JVM.
   */
  public static final String REMOTE_COBOL_JVM_COMMAND_OPTS =
      "spl.runtime.cobol.remote.jvmoptions";

  /**
   * This property defines the registry port number on which the remote COBOL JVM can register
   * itself. Each additional remote COBOL JVM will add one to this value to find an available port.
   */
  public static final String REMOTE_COBOL_STARTING_RMI_PORT =
      "spl.runtime.cobol.remote.rmiStartPort";

  /**
   * Defines the number of remote COBOL JVMs.
   */
  public static final String REMOTE_COBOL_JVM_COUNT =
      "spl.runtime.cobol.remote.jvmcount";

  /**
   * Defines the prefix to the library name to load in.
   */
  public static final String REMOTE_JNI_LIBRARY_PREFIX =
      "spl.runtime.cobol.remote.lib.prefix";

  /**
   * Defines the port to register the local RMI registry at for remote COBOL access to SPLWeb
   * Management
   */
  public static final String LOCAL_RMI_REGISTRY_PORT =
      "spl.runtime.management.rmi.port";

  /**
   * Defines if we are in development mode.
   */
  public static final String IS_DEVELOPMENT_MODE =
      "spl.runtime.options.isDevelopmentMode";

  /**
   * Defines if we want to Fusion look.
   */
  public static final String FUSION_LOOK =
      "spl.runtime.fusionlook";

  /**
   * Prefix of the JMX connector URL properties; a number must be suffixed.
   */
  public static final String JMX_CONNECTOR_PREFIX = "spl.runtime.management.connector.url";

  /**
   * The directory where the environment XML driven INI files live.
   */
  public static final String ENVIRON_INI_DIR = "spl.runtime.environ.init.dir";

  /**
   * The directory where a java AppViewer can be found on the file system for a directory. The
   * AppViewer can be a jar file or an expanded package of java classes.
   */
  public static final String APPVIEWER_DIR = "spl.runtime.appViewer.dir";

  /**
   * The directory where the framework expects to find the COBOL library used to support the
   * multithreaded COBOL environment.
   */
  public static final String COBOL_RUNTIME_LIB = "spl.runtime.socket.file.dir";

  /**
   * This property defines the local initial context factory for EJB
   */
  public static final String EJB_CONTEXT_FACTORY = "spl.ejbContainer.contextFactory";

  /**
   * This property defines the server hosting EJBs and provides a mechanism for configuration
   */
  public static final String EJB_PROVIDER_URL = "spl.ejbContainer.url";

  /**
   * This property defines the user id providing an authentication mechanism for the EJB
   * connection.
   */
  public static final String EJB_USER_ID = "spl.ejbContainer.user";

  /**
   * This property defines the password providing an authentication mechanism for the EJB
   * connection.
   */
  public static final String EJB_PASSWORD = "spl.ejbContainer.password";

  /**
   * This property defines the jndi name of the CcsServiceBean.
   */
  public static final String EJB_JNDI_NAME = "spl.serviceBean.jndi.name";

  /**
   * This property points to the SPLEBASE.
   */
  public static final String SPLEBASE = "spl.runtime.environ.SPLEBASE";

  /**
   * Defines the L2 Cache Mode.
   */
  public static final String L2_CACHE_MODE = "spl.runtime.batch.L2CacheMode";

  /////////////////////////////////////////////////////////////////////////////
  // Private.
  /////////////////////////////////////////////////////////////////////////////

  /** Logger for ApplicationProperties */
  private static final Logger logger =
      LoggerFactory.getLogger(ApplicationProperties.class);

  /** The name of the properties file */
  private static final String PROPERTY_FILE_NAME = "spl.properties";

  /** Used to only act on a single instance of global properties. */
  private static final Object GLOBAL_PROPERTIES_SYNC = new Object();

  /** The single global ApplicationProperties object. */
  private static ApplicationProperties globalProperties = null;
  /**
   * Read by privateInitialize on every load. When false, the properties are still merged but log4j
   * is left as it is. Being volatile, a change made on one thread is seen by the next initialize
   * on any thread.
   */
  public static volatile boolean enhanceLog4JProperties = true;

  /**
   * The loaded properties.
   */
  private final Properties properties = new Properties();

  /**
   * Private constructor for singleton and all methods should only be accessed as static methods by
   * the application.
   */
  private ApplicationProperties() {

  }

  /**
   * This is called to ensure the properties are initialized.
   */
  private static void makeSureInitialized() {
    // The lock is held across initialize, so concurrent first callers load the file only once.
    // initialize takes the same monitor again, which Java allows on the same thread.
    synchronized (GLOBAL_PROPERTIES_SYNC) {
      if (globalProperties == null) {
        initialize();
      }
    }

  }

  /**
   * Initializes the global ApplicationProperties from the properties file.
   */
  public static void initialize() {

    // The new instance is filled outside the lock and only then swapped in. Readers therefore see
    // either the old complete set or the new complete set. Any putProperty or removeProperty
    // changes on the old instance are dropped.
    final ApplicationProperties newApplicationProperties = new ApplicationProperties();

    newApplicationProperties.privateInitialize(
        PROPERTY_FILE_NAME);

    synchronized (GLOBAL_PROPERTIES_SYNC) {
      globalProperties = newApplicationProperties;
    }
  }

  /**
   * Return the Properties from the file in the same way that this object would do, so that
   * in junit tests, a test can check properties resolved the same way that real code would.
   *
   * @param propertyFileName
   *            The name of the properties file to read.
   * @return The Properties retrieved by this class when reading the file.
   */
  static Properties initializeForTesting(String propertyFileName) {

    // This instance is never published as the global one. If enhanceLog4JProperties is true, log4j
    // is still reconfigured from it, which is a process-wide effect.
    final ApplicationProperties newApplicationProperties = new ApplicationProperties();

    newApplicationProperties.privateInitialize(propertyFileName);

    return newApplicationProperties.properties;
  }

  /**
   * Loads the properties from the given file and the System properties, and configures log4j
   * from them if enabled.
   */
  private void privateInitialize(String propertyFileName) {

    // The file goes in first and System properties second, so System properties win on equal keys.
    // For example, spl.runtime.sql.fetchSize=100 in the file plus -Dspl.runtime.sql.fetchSize=500
    // gives 500.
    properties.putAll(getOverridablePropertiesFromFile(propertyFileName));

    // This is a snapshot taken at load time. A later System.setProperty is not seen until
    // initialize runs again.
    properties.putAll(System.getProperties());

    // Do not setup log4j if we are being done during initialization
    // when we are just looking for configuration properties.
    if (enhanceLog4JProperties) {
      // log4j.* keys may come from either the file or -D options, because the merged set is
      // passed.
      PropertyConfigurator.configure(properties);
    }

  }

  /**
   * Return a numeric property value for the given property, informing the user via logging what
   * value has been chosen and how it was picked.
   *
   * @param property
   *            The property to look for.
   * @param description
   *            A user readable description of what the given property does.
   * @param defaultValue
   *            The default value for the property.
   * @return The given property value, or the default value.
   */
  public static int getNumericPropertyValue(final String property,
      final String description,
      final int defaultValue) {
    // A missing key returns the default with an info log. Any value Integer.parseInt rejects also
    // returns the default, with an error log. That includes an empty string, surrounding spaces,
    // and out-of-range values such as "2147483648".
    final String specifiedValue = ApplicationProperties.getNullableProperty(property);
    if (specifiedValue == null) {
      logger.info(description + " is not specified via property " + property +
          ", defaulting to " + defaultValue);
      return defaultValue;
    }
    else {
      try {
        int result = Integer.parseInt(specifiedValue);
        logger.info(description + " set to " + result);
        return result;
      }
      catch (NumberFormatException nfe) {
        // For some reason, couldn't read the integer value from the given property, so log a note
        // and fall back to the default value instead
        logger.error(description + " cannot be read from property " + property + " with value '" +
            specifiedValue + "', defaulting to " + defaultValue);
        return defaultValue;
      }
    }
  }

  /**
   * Retrieve a Properties object from a file that could be overridden outside of the jar file that
   * contains our classes. If not overridden, read from the classpath, otherwise read the file
   * contents.
   *
   * @param propertyFileName
   *            The name of the property file to look for.
   * @return The Properties object found for that file.
   */
  public static Properties getOverridablePropertiesFromFile(String propertyFileName) {
    // An external file replaces the classpath file entirely; the two are not merged. If that file
    // cannot be opened, this falls back to the classpath copy. A read error after opening
    // propagates as a RuntimeException with no fallback.
    File propFile = getOverridePropertyFile(propertyFileName);
    if (propFile != null) {
      Properties properties = ApplicationProperties.loadExternalProperties(propFile);
      if (properties != null) {
        // Printed to standard output because privateInitialize configures log4j only after this
        // load.
        System.out.println("INFO: Loaded " + propertyFileName + " from external file " +
            propFile.getAbsolutePath() + ": " + properties);
        return properties;
      }
    }
    return getPropertiesFromFile(propertyFileName);
  }

  /**
   * Retrieve the Properties from the specified classpath file.
   *
   * @param propertyFileName
   *            The name of the properties file to get the properties from.
   * @throws RuntimeException
   *             If an error occurs reading the properties file
   * @return The properties object for the given property file name, empty if the file cannot be
   *         found.
   */
  public static Properties getPropertiesFromFile(String propertyFileName) {
    // The lookup goes through the calling thread's context class loader, so the result depends on
    // which thread calls.
    InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(
        propertyFileName);

    // A missing resource gives an empty Properties rather than an exception. Callers cannot tell
    // that apart from an empty file.
    if (stream == null) {
      System.err.println(
          "ERROR: Could not load classpath property file '" + propertyFileName + "'");
      return new Properties();
    }

    try {
      Properties props = new Properties();
      props.load(stream);
      System.out.println("INFO: Loaded " + propertyFileName + " from classpath: " + props);
      return props;
    }
    catch (IOException e) {
      throw new RuntimeException("Unexpected IOException while loading properties from classpath" +
          " file " + propertyFileName);
    }
    finally {

      try {
        // Runs after a failed load too. A close failure is only printed, so it does not replace
        // the returned value or the thrown exception.
        stream.close();
      }
      catch (IOException e) {
        System.err.println(
            "ERROR: Unexpected IOException while closing stream on classpath file " +
                propertyFileName);
      }

    }

  }

  /**
   * Return a copy of the properties (this will be a copy of the System properties coupled with the
   * properties from the properties file). Any modifications to the Properties object returned from
   * this method will not be reflected in the System.getProperties() call.
   *
   *
   * @return a copy of the properties
   */
  public static Properties getProperties() {
    makeSureInitialized();
    Properties copy = new Properties();
    // The copy is taken under the lock, so callers may modify the result without touching the
    // global set.
    synchronized (GLOBAL_PROPERTIES_SYNC) {
      copy.putAll(globalProperties.properties);
    }
    return copy;
  }

  /**
   * Return the value from the properties for the specified property key name or null if it does not
   * exist
   *
   * @param propertyName
   *            the name of the property being retrieved
   * @return the value which corresponds to the specified property name
   */
  public static String getNullableProperty(String propertyName) {
    makeSureInitialized();
    synchronized (GLOBAL_PROPERTIES_SYNC) {
      // Read under the lock because putProperty and removeProperty mutate the same Properties
      // object.
      return globalProperties.properties.getProperty(propertyName);
    }
  }

  /**
   * Returns the value for the list of properties for the specified property key name or null if it
   * does not exists
   * 
   * @param propertyName the name of the property being retrieved
   * @return the array of values which corresponds to the specified property name
   */
  public static String[] getNullablePropertyList(String propertyName) {
    makeSureInitialized();
    String propertyValue = ApplicationProperties.getNullableProperty(propertyName);

    String[] retVal = null;
    if (propertyValue != null) {
      // Splits on commas and trims spaces next to them. For example, "a , b,c" gives [a, b, c],
      // "a,,b" gives [a, "", b], and "a,b," gives [a, b]. Spaces at the very start or end are
      // kept, and an empty value gives [""].
      retVal = propertyValue.split("\\s*,\\s*");
    }

    return retVal;
  }

  /**
   * Retrieves a list of key names of the configuration properties which start exactly with the
   * string specified by prefix. The underlying structure is a Java Properties object. 
   * @param prefix - the prefix string
   * @return a never null list of matching properties keys
   */
  private static List<String> getPropertyKeys(String prefix) {
    // This does not call makeSureInitialized, so globalProperties must already be set.
    List<String> retVal = new ArrayList<String>();
    synchronized (GLOBAL_PROPERTIES_SYNC) {

      for (Enumeration propEnum = globalProperties.properties.keys(); propEnum.hasMoreElements();) {
        String propertyKey = (String) propEnum.nextElement();
        // This is a plain prefix test, so the bare prefix key and keys such as "...urlX" also
        // match. Order follows the Properties hash order, not any numeric suffix.
        if (propertyKey.startsWith(prefix)) {
          retVal.add(propertyKey);
        }
      }
    }
    return retVal;
  }

  /**
   * Retrieves the named property that is expected to be in the properties file.
   *
   * @param propertyName
   *            The name of the property.
   * @throws RuntimeException
   *             If it was not set
   * @return The value of the property.
   */

  public static String getProperty(String propertyName) {
    String value = getNullableProperty(propertyName);
    if (value == null) {
      throw new RuntimeException("Property " + propertyName + " not set");
    }
    return value;
  }

  /**
   * Retrieves the named property as a boolean.
   *
   * @param propertyName
   *            The name of the property.
   * @return {@code true} if the property is set to "true" (case insensitive), otherwise
   *         {@code false}.
   */
  public static boolean getNullableBooleanProperty(String propertyName) {
    String propertyValue = getNullableProperty(propertyName);
    if (propertyValue != null) {
      // The English locale keeps the upper-casing independent of the default locale. Only "true"
      // in any letter case gives true; " true" or "yes" give false.
      return "TRUE".equals(propertyValue.toUpperCase(java.util.Locale.ENGLISH));
    }
    return false;
  }
  
  /**
   * For each property key returned by {@code getPropertyKeys(JMX_CONNECTOR_PREFIX)} - probably 
   * {@code "spl.runtime.management.connector.url.*"}  this method returns the value of the property.
   * The list of configured property values for the prefix is converted into an array and returned.
   * @return retVal - a possibly empty array of String values representing JMX connector URL property values.
   */
  public static String[] getJMXConnectorURLs() {
    List<String> urlProps = getPropertyKeys(JMX_CONNECTOR_PREFIX);
    // Empty when no key matches. Element order is the key order from getPropertyKeys.
    String[] retVal = new String[urlProps.size()];
    for (int i = 0; i < retVal.length; i++) {
      String jmxUrlProperty = urlProps.get(i);
      retVal[i] = getProperty(jmxUrlProperty); 
    }
    return retVal;
  }

  /**
   * This gets the loaded applications as defined in the properties.
   *
   * @return the loaded applications
   */
  public static String[] getLoadedApplications() {
    makeSureInitialized();
    String propertyName = LOADED_APPLICATIONS_PROP_NAME;
    String propertyValue = getProperty(propertyName);
    // StringTokenizer skips empty tokens and does not trim. For example, "a,,b" gives [a, b] and "
    // a, b" gives [" a", " b"]. An empty string or "," yields zero tokens and raises the exception
    // below. A missing property has already thrown in getProperty.
    StringTokenizer tokenizer = new StringTokenizer(propertyValue, ",");
    if (tokenizer.countTokens() < 1) {
      throw LoggedException.raised(logger, "No applications defined to be loaded.");
    }

    List<String> apps = new ArrayList<String>();
    while (tokenizer.hasMoreTokens()) {
      apps.add(tokenizer.nextToken());
    }
    return apps.toArray(new String[apps.size()]);
  }

  /**
   * Removes a property from the global properties. Only use this in testing and development type
   * modes - not for production code.
   *
   * @param propertyName
   *            The name of the property to remove.
   */
  public static void removeProperty(String propertyName) {
    // This changes the shared instance in place, so every later read sees it until the next
    // initialize. globalProperties must already exist.
    synchronized (GLOBAL_PROPERTIES_SYNC) {
      globalProperties.properties.remove(propertyName);
    }
  }

  /**
   * Override (or set) a property on the global properties. Only use this in testing and development
   * type modes - not for production code.
   *
   * @param propertyName
   *            The name of the property to override.
   * @param propertyValue
   *            The value of the new property.
   */
  public static void putProperty(String propertyName,
      String propertyValue) {
    // A null name or value throws NullPointerException, because Properties is a Hashtable.
    synchronized (GLOBAL_PROPERTIES_SYNC) {
      globalProperties.properties.put(propertyName, propertyValue);
    }
  }

  /**
   * Get the path from the root source directory to the domain root for an application.
   *
   * @param applicationName
   *            The name of the application.
   * @return The path as described.
   */
  public static String getRootToDomainRootPath(String applicationName) {
    return getRootToApplication(applicationName) + "domain/";
  }

  /**
   * Get the path from the root source directory to the COBOL root for an application.
   *
   * @param applicationName
   *            The name of the application.
   * @return The path as described.
   */
  public static String getRootToCobolRootPath(String applicationName) {
    return getRootToApplication(applicationName) + "cobol/";
  }

  /**
   * Get the path from the root source directory to the subsystems configuration file for an
   * application.
   *
   * @param applicationName
   *            The name of the application.
   * @return The path as described.
   */
  public static String getSubsystemsPath(String applicationName) {
    return getRootToApplication(applicationName) + "subsystems.xml";
  }

  /**
   * Get the path from the root source directory to the root of an application.
   *
   * @param applicationName
   *            The name of the application.
   * @return The path as described.
   */
  private static String getRootToApplication(String applicationName) {
    // Forward-slash, classpath-style path. For example, "abc" gives "com/norritec/abc/", and
    // getRootToDomainRootPath gives "com/norritec/abc/domain/".
    return "com/norritec/" + applicationName + "/";
  }

  /**
   * Returns the path for the XML services.
   *
   * @param applicationName
   *            The name of the application.
   * @return The services path for the application.
   */
  public static String getXmlServicesPath(String applicationName) {
    return "services";
  }

  /**
   * This returns a JNDI properties object to use for connecting to a remote EJB.
   * If the contextFactory property is not specified, this method returns null.
   *
   * @return an appropriate Properties object or null.
   */
  public static Properties buildEJBClientProperties() {
    String contextFactoryClassName = getNullableProperty(EJB_CONTEXT_FACTORY);
    // Null or empty means no properties object at all, and the other EJB properties are then
    // ignored. The later keys are only checked for null, so an empty value there is still put.
    if (StringUtilities.isEmptyOrNull(contextFactoryClassName)) {
      return null;
    }

    Properties result = new Properties();

    // set the initial context factory
    result.put(Context.INITIAL_CONTEXT_FACTORY, contextFactoryClassName);

    // the provider URL is only set when configured

    String ejbProviderURL = getNullableProperty(EJB_PROVIDER_URL);
    if (ejbProviderURL != null) {
      result.put(Context.PROVIDER_URL, ejbProviderURL);
    }

    // the credentials are only set when configured
    String ejbUserId = getNullableProperty(EJB_USER_ID);
    if (ejbUserId != null) {
      result.put(Context.SECURITY_PRINCIPAL, ejbUserId);
    }

    String ejbPassword = getNullableProperty(EJB_PASSWORD);
    if (ejbPassword != null) {
      // The stored value passes through Cryptography.decryptIfNeeded before it is used as the
      // credential.
      ejbPassword = Cryptography.decryptIfNeeded(ejbPassword);
      result.put(Context.SECURITY_CREDENTIALS, ejbPassword);
    }
    return result;
  }

  /**
   * This method loads a properties file from the filename into a Properties object if there is an
   * override for it defined relative to the SPLEBASE environment variable. Returns null if no
   * override properties file was found.
   *
   * @param filename
   *            the filename to load.
   * @return the properties, or null if no override file exists or it failed to load
   */
  public static Properties loadExternalProperties(String filename) {
    File propFile = getOverridePropertyFile(filename);
    if (propFile == null) {
      return null;
    }
    return loadExternalProperties(propFile);
  }

  /**
   * Load an external file, outside of the classpath as a properties file.
   *
   * @param propFile
   *            The file to load.
   * @return The properties loaded or null if they could not be loaded.
   */
  public static Properties loadExternalProperties(File propFile) {
    // Returns null when the file cannot be opened. A read error throws a RuntimeException carrying
    // the cause. A close error is only printed.
    Properties props = new Properties();
    InputStream in = null;
    try {
      in = new FileInputStream(propFile);
      props.load(in);
    }
    catch (FileNotFoundException e) {
      System.err.println("ERROR: Unexpected FileNotFoundException while loading properties file " +
          propFile.getAbsolutePath());
      return null;
    }
    catch (IOException e) {
      throw new RuntimeException(
          "Unexpected IOException while loading properties file " + propFile.getAbsolutePath(), e);
    }
    finally {
      try {
        if (in != null) {
          in.close();
        }
      }
      catch (IOException ioe) {
        System.err.println("ERROR: Unexpected IOException closing properties file " +
            propFile.getAbsolutePath());
      }
    }
    return props;
  }

  /**
   * Get a property file overridden in the external property file location (if it exists and is
   * enabled).
   *
   * @param filename
   *            The name of the property file to resolve.
   * @return the externally overridable property file or null
   */
  public static File getOverridePropertyFile(String filename) {

    // Check for NULL SPLEBASE and RUNMODE in order to disable this feature for non-external case.
    if (EXT_SPLEBASE == null) {
      // Overrides apply only when SPLEBASE is set and the run mode is WEB_APP or EJB.
      return null;
    }
    ApplicationRunMode mode = ApplicationMode.getRunMode();
    if (mode != ApplicationRunMode.WEB_APP && mode != ApplicationRunMode.EJB) {
      return null;
    }

    // new File(String, String) throws NullPointerException for a null child. In the enabled case,
    // setOverridePropsDir must therefore have been called first.
    File propsDir = new File(EXT_SPLEBASE, overridePropsDir);
    if (!propsDir.exists()) {
      return null;
    }

    File propFile = new File(propsDir, filename);
    // isFile rejects a directory that happens to carry the file's name.
    if (!propFile.isFile()) {
      return null;
    }

    return propFile;
  }

  /**
   * This sets the override properties directory. After calling, no other calls to this method can
   * be successful. This is to allow the settable name to be a constant value throughout the
   * execution of the framework.
   *
   * @param dir
   *            The location where the application overrides properties from
   * @throws LoggedException
   *             When an attempt is made to reset the directory
   */
  public static synchronized void setOverridePropsDir(String dir) {
    // The directory is write-once. Passing null leaves it unset, so a later call can still
    // succeed.
    if (overridePropsDir != null) {
      throw LoggedException.raised(logger, "Illegal attempt to reset override properties directory");
    }
    overridePropsDir = dir;
  }

  /** Adds the global properties to the given {@link Properties} */
  public static void addGlobalPropertiesTo(Properties in) {
    makeSureInitialized();
    // Global entries overwrite entries with the same key already present in the target.
    globalProperties.privateAddPropertiesTo(in);
  }

  /**
   * Adds the {@link Properties} for this class to the given {@link Properties}
   */
  private void privateAddPropertiesTo(Properties in) {
    in.putAll(properties);
  }

}
