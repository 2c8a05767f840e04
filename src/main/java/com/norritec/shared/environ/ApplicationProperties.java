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
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.properties.PropertiesConfigurationBuilder;

/**
 * Responsible for loading, supplying and maintaining properties.
 */
public final class ApplicationProperties {
  public static final String SCHEMA_NEW_VALIDATION_ENABLE_BASE = "com.norritec.schema.newValidations.";
	public static final String MASTER_MBEAN = "com.norritec.base.support.management.mbean.MasterBean";

  /**
   * Enumerates the known users of the spl.properties file.
   */
  public enum PropertyFileUsage {
    /**
     * Used for IWS (Across all IWS Types).
     */
    IWS,

    /**
     * Used for MDW.
     */
    MOBILE,

    /**
     * Used for service installations.
     */
    SERVICE,

    /**
     * Used for "normal" running of a batch from a command line.
     */
    STANDALONE,

    /**
     * Used for "root" batches, such as those started on a cluster node application server.
     */
    ROOT,

    /**
     * Used for the TPW framework.
     */
    TPW,

    /**
     * Used for XAI access via Spring-JMS.
     */
    XAI,

    /**
     * Generic REST thin client or REST Service Host.
     */
    REST;

	/**
  	   * Gets the enum value for the given string (upper or lower case),
  	   * or <code>null</code> if the string does not match an enum value.
  	   * 
  	   * @param value the string to convert to an enum. Case of the string is
  	   *  ignored.
  	   * 
  	   * @return the corresponding enum value, or null if there is no match.
  	   */
  	  public static PropertyFileUsage from(String value) {
  	    PropertyFileUsage actualPropertyFileUsage = null;
  	    try {
  	      // Matching ignores case, so "iws" and "IWS" both give IWS. A null value fails here with
  	      // a NullPointerException, since only IllegalArgumentException is caught.
  	      actualPropertyFileUsage = PropertyFileUsage.valueOf(value.toUpperCase(Locale.ENGLISH));
  	    } catch (IllegalArgumentException ex) {
  	      // Swallow, Unknown, leave null.
  	    }
  	    return actualPropertyFileUsage;
  	  }
  	}
  
  /**
   * This is null when the SPLEBASE environment variable is not set.
   */
  public final static String EXT_SPLEBASE = System.getenv("SPLEBASE");

  /** The folder under customer modification path where additional properties files will be found. */
  private static String overridePropsDir = null;

  /**
   * The Property File Usage Expected by the Application. This is compared with the actual value of
   * ouaf.propertyfile.usage if set.
   */
  private static PropertyFileUsage expectedPropertyFileUsage = null;

  /**
   * Property Name (in spl.properties) that can be used to set the usage (used to cross-check against
   * the expected usage).
   */
  public static final String PROPERTYFILE_USAGE = "ouaf.propertyfile.usage";

  public static final String INPUT_DIR_PROP_NAME = "spl.tools.artifact.manual.sourcedir";
  public static final String COBOL_DIR_PROP_NAME = "spl.tools.artifact.cobol.sourcedir";
  public static final String OUTPUT_DIR_PROP_NAME = "spl.tools.artifact.generated.sourcedir";
  public static final String GEN_PROGRAM_OUTPUT_DIR_PROP_NAME = "spl.tools.artifact.generated.prog_sourcedir";
  public static final String LOADED_APPLICATIONS_PROP_NAME = "spl.tools.loaded.applications";
  
  /**
   * The system character set used for non-UTF-8 Edit and Translate Tables (of Unicode subtype). If not set in
   * spl.properties assumes default JVM encoding.
   */
  public static final String COBOL_BYTE_ENCODING = "spl.runtime.cobol.encoding";
  
  public static final String UTF8_DATABASE = "spl.runtime.utf8Database";
  
  public static final String USE_COBRCALL = "spl.runtime.cobol.cobrcall";

  public static final String DEV_REGEX_LOCATION = "spl.development.cobol.dbregex";

  public static final String SVC_RECORD_DIR = "spl.runtime.service.recorddir";

  public static final String HIGH_VALUES_PROP_NAME = "spl.runtime.sql.highValue";

  /**
   * Controls the JDBC fetch size when fetching cursor based data outside a loop. Also used in BATCH_QUERY
   * step.
   */
  public static final String COBOL_SQL_FETCH_SIZE = "spl.runtime.cobol.sql.fetchSize";

  public static final String DISABLE_COBOL_QUERY_CACHE = "spl.runtime.cobol.sql.disableQueryCache";

  public static final String DISABLE_COBOL_DEFERRED_INSERTS = "spl.runtime.cobol.sql.disableDeferredInserts";

  /** Controls the behavior of the cached prepared statements in COBOL */
  public static final String COBOL_QUERY_CACHE_MAX_ENTRIES = "spl.runtime.cobol.sql.cache.maxTotalEntries";

  public static final String CLOSE_COBOL_SP_STATEMENT = "spl.runtime.cobol.sql.closeSPStatement";

  /**
   * Controls the fetch size for cached cursored cobol queries. When fetch size is exhausted, only error state when
   * attempting to fetch more rows
   */
  public static final String COBOL_CURSORED_QUERY_CACHE_MAX_ROWS = "spl.runtime.cobol.sql.cursoredCache.maxRows";

  public static final String CUSTOM_SQL_SECURITY = "spl.runtime.customSQLSecurity";

  public static final String GROOVY_ALLOWED = "spl.runtime.groovyAllowed";

  /**
   * Controls the number of prepared statements to cache.
   */
  public static final String ORACLE_STATEMENT_CACHE_SIZE = "spl.runtime.oracle.statementCacheSize";

  public static final String LIST_RESULT_FETCH_SIZE = "spl.runtime.sql.fetchSize";

  public static final String LOW_VALUES_PROP_NAME = "spl.runtime.sql.lowValue";

  public static final String USE_REMOTE_COBOL_JVM = "spl.runtime.cobol.remote.jvm";
  public static final String REMOTE_COBOL_JVM_COMMAND = "spl.runtime.cobol.remote.jvmcommand";
  public static final String REMOTE_COBOL_JVM_COMMAND_OPTS = "spl.runtime.cobol.remote.jvmoptions";
  public static final String REMOTE_COBOL_STARTING_RMI_PORT = "spl.runtime.cobol.remote.rmiStartPort";
  public static final String REMOTE_COBOL_MAX_RMI_PORTS_TO_TRY = "spl.runtime.cobol.remote.rmiMaxPortsToTry";
  public static final String REMOTE_COBOL_JVM_COUNT = "spl.runtime.cobol.remote.jvmcount";
  public static final String REMOTE_JNI_LIBRARY_PREFIX = "spl.runtime.cobol.remote.lib.prefix";
  public static final String REMOTE_COBOL_JVM_KILL_COMMAND = "spl.runtime.cobol.remote.kill.command";
  public static final String REMOTE_COBOL_JVM_DESTROY_ENABLED = "spl.runtime.cobol.remote.destroy.enabled";
  public static final String REMOTE_COBOL_JVM_KILL_DELAYSECS = "spl.runtime.cobol.remote.kill.delaysecs";
  
  public static final String IS_FCF_ENABLED = "spl.runtime.options.isFCFEnabled";
  public static final String FCF_ONS_SERVERS = "spl.runtime.options.onsservers";
  public static final String LOCAL_RMI_REGISTRY_PORT = "spl.runtime.management.rmi.port";
  public static final String REGISTRY_CONNECT_TIMEOUT = "com.oracle.ouaf.rmi.connect.timeout.millis";
  public static final String REGISTRY_RETRY_INTERVAL = "com.oracle.ouaf.rmi.retry.interval.millis";

  public static final String IS_DEVELOPMENT_MODE = "spl.runtime.options.isDevelopmentMode";

  /**
   * Defines if we want to Fusion look.
   */
  public static final String FUSION_LOOK = "spl.runtime.fusionlook";

  public static final String PERFORM_SIGNED_NUMBER_VALIDATION = "spl.runtime.performSignedNumberValidation";

  public static final String DISABLE_GENERATE_HTML_ID = "spl.runtime.compatibility.uiMapDisableGenerateUniqueHtmlIDs";

  public static final String ALLOW_SYS_DATE_OVERRIDE = "spl.runtime.options.allowSystemDateOverride";

  /**
   * Setting to "Y" or "Yes" will send the current installation time zone into the database session at connection
   * time so that date arithmetic and comparisons can occur in the database. Note that this should only be
   * done via time zone sensitive date placeholders (not dates passed in from Java!)
   */
  public static final String SET_DB_SESSION_TZ = "ouaf.database.session.setInstallationTimeZone";

  /**
   * When this property is set (does not matter what it is set to) then it is assumed that we should follow new
   * logic that writes batch warnings and error details to the same file in order (spool file style) instead of
   * writing the exceptions in the FMW log structure. Attachments will always be included in the same spool
   * file.
   */
  public static final String SPLOUTPUT = "spl.runtime.environ.SPLOUTPUT";

  /**
   * Maximum number of thread log files to retain on a daily basis. Backups are checked for max + 1.
   */
  public static final String THREADLOGS_RETENTION_NUMBER = "ouaf.batchThreadLogs.retain";

  /**
   * If set to true, the log4j.properties file will NOT be configured to write daily thread logs. It is assumed
   * that the customer will take care of this themselves (e.g. via log4j.xml).
   */
  public static final String TIMED_DAILY_LOGS_DISABLED = "ouaf.batchThreadLogs.timed.dailyLogsDisabled";

  /**
   * Directory for batch logs of online runs.
   */
  public static final String BATCH_ONLINE_LOGDIR = "ouaf.batch.onlineLogDir";

  /**
   * Maximum number of runNumbers to retain in LogDir Backups are checked for max + 1.
   */
  public static final String ONLINE_LOGDIR_RETENION_NUMBER = "ouaf.batch.onlineLogDir.retain";

  public static final String DROP_DOWN_SELECTED_VALUE = "spl.runtime.compatibility.uiMapDropdownSelectFirstValue";

  public static final String DISABLE_INPUT_VALUE = "spl.runtime.compatibility.uiMapDisableInputValue";

  public static final String DISABLE_TITLE = "spl.runtime.compatibility.uiMapDisableTitle";

  /**
   * Number of Minutes advance Debugging will be enabled for OUAF_LOG_ID enabled in User Profile
   */
  public static final String NO_OF_MINUTES_FOR_ADVANCE_LOGGING = "spl.advanceDebugger.logging.noOfMinutes";

  /**
   * Boolean to Decide whether to add precision of 2 and scale of 6 for money columns.
   */
  public static final String ENABLE_PRECISION_SCALE_ON_MONEY = "ouaf.runtime.compatibility.enablePrecisionScaleOnMoney";

  /**
   * Boolean for disabling special character check on the file names attached while adding/updating worklist
   * comment. Pass TRUE to disable the check.
   */
  public static final String DISABLE_SPECIAL_CHAR_CHK_ON_FILENAME = "ouaf.attachment.disableSpecialCharCheckOnFileName";

  /**
   * Boolean for enabling accessibility features for CSS.
   */
  public static final String ACCESSIBILITY_FEATURE_ENBL_FLG = "ouaf.accessiblity.features";

  /**
   * Boolean for disabling the required field indicators on the screen prompt.
   */
  public static final String DISABLE_REQUIRED_FIELD_INDICATORS = "com.oracle.ouaf.ui.disableRequiredFieldIndicators";
  
  /**
   * Used to provide schema for Scheduler Job data.
   */
  public static final String DBMS_SCHEDULER_SCHEMA = "com.oracle.ouaf.dbms.scheduler.schema";

  public static final String JMX_CONNECTOR_PREFIX = "spl.runtime.management.connector.url";
  public static final String JMX_MBEAN_PREFIX = "ouaf.jmx.";
  /**
   * Keys under "cm.ouaf.jmx." do not start with JMX_MBEAN_PREFIX, so getDeclaredMBeans does not
   * pick them up.
   */
  public static final String JMX_CM_MBEAN_PREFIX = "cm." + JMX_MBEAN_PREFIX;
  public static final String JMX_PWD_FILE_PROP = "jmx.remote.x.password.file";
  public static final String JMX_ACCESS_FILE_PROP = "jmx.remote.x.access.file";
  public static final String JMX_STARTING_RMI_PORT = "oracle.ouaf.jmx.remote.startPort";
  public static final String JMX_MAX_PORT_TO_TRY = "oracle.ouaf.jmx.remote.maxPortsToTry";

  public static final String BATCH_CLUSTER_URL = "spl.runtime.management.batch.cluster.url";

  public static final String BATCH_SCRIPT_DIR = "com.oracle.ouaf.batch.scriptDir";

  /** Allows batch control to fall back to DB sequence if JMS is disabled */
  public static final String ENABLE_USE_DB_SEQUENCE = "com.oracle.ouaf.batch.enableDBsequence";

  /** Allows batch control to disable the automatic DO NOT ATTEMPT RESTART jobs feature. */
  public static final String DISABLE_AUTO_DNAR = "com.oracle.ouaf.batch.autoDoNotAttempRestartDisabled";

  /** Allows batch control to suppress end of thread updates. */
  public static final String DISABLE_QUICK_THREAD_END_UPDATES = "com.oracle.ouaf.batch.quickEndOfThreadUpdatesDisabled";

  /**
   * Specific to SPLCASH
   */
  public static final String ENVIRON_INI_DIR = "spl.runtime.environ.init.dir";

  /**
   * Specific to SPLCASH
   */
  public static final String APPVIEWER_DIR = "spl.runtime.appViewer.dir";

  /**
   * Specific to SPLCASH
   */
  public static final String COBOL_RUNTIME_LIB = "spl.runtime.socket.file.dir";

  public static final String EJB_CONTEXT_FACTORY = "spl.ejbContainer.contextFactory";
  public static final String EJB_PROVIDER_URL = "spl.ejbContainer.url";
  public static final String EJB_USER_ID = "spl.ejbContainer.user";
  public static final String EJB_PASSWORD = "spl.ejbContainer.password";

  public static final String EJB_JNDI_NAME = "spl.serviceBean.jndi.name";

  /**
   * Message Driven Bean validation timer interval is used to notify somebody that if someone has ran out of
   * time to react to a message being received.
   */
  public static final String MDB_HOUSEKEEPING_INTERVAL = "ouaf.mbd.housekeepingInterval";

  /**
   * See {@link #MDB_HOUSEKEEPING_INTERVAL}.
   */
  public static final String MDB_EXPIRY_TIME = "ouaf.mbd.expiryTime";

  public static final String GEOCODE_DS_CONTEXT_FACTORY = "spl.geocodeDatasource.contextFactory";
  public static final String GEOCODE_DS_PROVIDER_URL = "spl.geocodeDatasource.url";
  public static final String GEOCODE_DS_USER_ID = "spl.geocodeDatasource.user";
  public static final String GEOCODE_DS_PASSWORD = "spl.geocodeDatasource.password";

  /**
   * The system key store (a PKCS12 or JCEKS file of AES secret keys), its type (defaults to the JVM's default
   * type), its password, and the alias of the key that encrypts the current values.
   */
  public static final String KEYSTORE_FILE = "shared.cryptography.keystore.file";
  public static final String KEYSTORE_TYPE = "shared.cryptography.keystore.type";
  public static final String KEYSTORE_PASSWORD = "shared.cryptography.keystore.password";
  public static final String KEYSTORE_KEY_ALIAS = "shared.cryptography.keystore.keyAlias";

  /**
   * The legacy key store, which holds the old keys: the legacy encryption and the old side of a key change.
   */
  public static final String LEGACY_KEYSTORE_FILE = "shared.cryptography.legacyKeystore.file";
  public static final String LEGACY_KEYSTORE_TYPE = "shared.cryptography.legacyKeystore.type";
  public static final String LEGACY_KEYSTORE_PASSWORD = "shared.cryptography.legacyKeystore.password";
  public static final String LEGACY_KEYSTORE_KEY_ALIAS = "shared.cryptography.legacyKeystore.keyAlias";

  /**
   * Specifies the location where the files will be stored.
   */
  public static final String SPLEBASE = "spl.runtime.environ.SPLEBASE";

  public static final String L2_CACHE_MODE = "spl.runtime.batch.L2CacheMode";
  
  /** Hibernate Second Level (L2) Cache Mode by Batch ID and Web Application */
  public static final String L2_WEB_CACHE_MODE = "spl.runtime.web.L2CacheMode";

  public static final String DISABLE_BATCH_DEFERRED_KEY_INSERTS = "spl.runtime.batch.disableDeferredKeyInserts";

  public static final String DATASOURCE_NAME = "spl.runtime.jdbc.datasource";
  
  /**
   * True/False string value. String must match TRUE ignoring case for CSRF protection to be disabled.
   */
  public static final String  DISABLE_CSRF_PROTECTION = "spl.runtime.disableCSRFProtection";

  /**
   * When set to a true value, it will allow the remote Java executor (used in the thin client) to terminate
   * the remote java process should there be a serious enough error to warrant process termination.
   */
  public static final String USE_REMOTE_COBOL_JVM_HALT = "spl.runtime.cobol.remote.jvm.halt";

  public static final String RESOURCE_WS_DIR_PROP_NAME = "ouaf.ws.tools.artifact.resource.dir";
  public static final String WS_ROOT_DIR_PROP_NAME = "ouaf.ws.tools.artifact.root.dir";
  public static final String OUTPUT_WS_DIR_PROP_NAME = "ouaf.ws.tools.artifact.generated.sourcedir";
  public static final String WS_BUILD_FILE = "ouaf.ws.tools.artifact.generated.buildfile";

  /**
   * This property is used for introducing superusers
   */
  public static final String SUPERUSERS = "ouaf.ws.superusers";

  /**
   * This is to enable/disable global tracing.
   */
  public static final String WS_GLOBAL_TRACING = "ouaf.ws.tracing";

  /**
   * Boolean flag used to disable the addition of comments to the SQL to aid debugging when tracing SQL.
   */
  public static final String DISABLE_SQL_COMMENT_APPENDING = "ouaf.sql.disable_comments";

  /**
   * @property When set allows the following "@" or "^" "#" to be ignored for shortcuts on some browsers, if a
   *           specific version of javaScript is used.
   */
  public static final String OUAF_SHORTCUT_IGNORE_ALTKEYS = "ouaf.shortcut.ignore.altKeys";

  /**
   * @property Controls how many times, the Service tries to re-initialize objects and re-execute service after
   *           the connection has been terminated.
   */
  public static final String SERVICE_MAX_REPLAYS = "ouaf.service.maxReplays";

  private static final Logger logger = LoggerFactory.getLogger(ApplicationProperties.class);

  /**
   * The property file that this helper class will be reading from.
   */
  public static final String PROPERTY_FILE_NAME = "spl.properties";

  /**
   * Used to synchronize updates to {@link #globalPropertiesMap}.
   */
  private static final Object GLOBAL_PROPERTIES_SYNC = new Object();

  /**
   * Stores global properties per run mode for reuse. {@link #getGlobalProperties()}
   */
  private static Map<ApplicationRunMode, ApplicationProperties> globalPropertiesMap =
      new HashMap<ApplicationRunMode, ApplicationProperties>();

  /**
   * When {@code true}, the loaded properties are used to configure Log4J during initialization.
   * 
   * <p>Note this may need to be set even before {@link #initialize()} is called.
   */
  public static volatile boolean enhanceLog4JProperties = true;

  /*
   * The following property defined for API Change Package name start with this String. Currently API usage is
   * applicable for batches only.
   */
  public static final String API_CHANGE_PACKAGE_NAME = "ouaf.apichange.packagenames";

  /**
   * Integer value for setting the maximum size of the LRU (Last Recently Used) cache which is maintained by
   * the ServerSession for storing commonly-used Objects like Program, Application Service, TableSchema etc in
   * a session to reduce repetitive DB hits to fetch the Object from database.
   */
  public static final String MAX_SESSION_OBJECT_LRU_CACHE_SIZE = "ouaf.runtime.session.objectcache.size";

  /**
   * If set to true, the parsing of XML documents will set flags which promote security.
   */
  public static final String HARDEN_XML_PARSERS = "spl.runtime.hardenxmlparsers";

  /**
   * The property name to determine how XML DTD entities handle expansion
   */
  public static final String LIMIT_DTD_ENTITY_EXPANSION = "spl.runtime.disallowdtdentityexpansion";

  /**
   * The fully qualified class name of the TransformerFactory class to be used.
   */
  public static final String XALAN_PROCESSOR = "ouaf.messaging.transformerfactory";

  /**
   * hibernate custom class type mapping, if set, we will use the specified custom type for mapping CLOB
   * columns. If not set, the out of the box String will be used.
   */
  public static final String HIBERNATE_CLOB_TYPE = "com.ouaf.clob.hibernatetype";
  public static final String XSD_DIRECTORY = "com.oracle.ouaf.xsd.dir";
  public static final String XSL_DIRECTORY = "com.oracle.ouaf.xsl.dir";

  /**
   * If not 'FALSE' performs Whitelist and UI Mapped URI/URL validation
   */
  public static final String ENABLE_URI_VALIDATION = "com.oracle.ouaf.uriValidation.enable";

  /**
   * How long the server should cache UriWhitelist values.
   */
  public static final String URI_CACHE_TTL_SECS = "com.oracle.ouaf.uriCacheTTL.secs";

  /**
   * Define location and filename for uri white list file
   */
  public static final String OUAF_WHITELIST_FILE = "com.oracle.ouaf.whitelist.file";

  /**
   * Define location and filename for uri white list file
   */
  public static final String CUST_WHITELIST_FILE = "com.oracle.ouaf.customer.whitelist.file";

  /**
   * Define location and filename for uri substitution vars file
   */
  public static final String OUAF_URI_SUBST_VARS_FILE = "com.oracle.ouaf.uriSubstitutionVariables.file";

  /**
   * If true, help URL pathways are forced to use the standard SPL help function rather than any custom
   * functionality
   */
  public static final String USE_SPL_HELP = "ouaf.web.useSPLHelp";

  /**
   * Define the file size at which a temp file should be split
   */
  public static final String TEMP_FILE_SPLITE_SIZE = "com.oracle.ouaf.file.tempstorage.splitfilesize";

  /**
   * Define the temp file location
   */
  public static final String TEMP_FILE_STORAGE_DIR = "com.oracle.ouaf.file.tempStorage.dir";

  /**
   * Define the URL validation Connection timeout values
   */
  public static final String HTTP_CONNECTION_TIMEOUT = "com.oracle.ouaf.http.connection.timeout";

  /**
   * Define the URL validation Read timeout values
   */
  public static final String HTTP_READ_TIMEOUT = "com.oracle.ouaf.http.read.timeout";

  /**
   * Default bucket for storing attachments in gbua cloud storage
   */
  public static final String GBUA_INTERNAL_BUCKET_NAME = "com.oracle.ouaf.file.gbua.bucketName";

  /** Generic JNDI prefix for all properties */
  public static final String JNDI_PREFIX = "com.oracle.ouaf.flush.jndi.";
  /** Whether the Cluster Flush should be disabled */
  public static final String FLUSH_JMS_DISABLED = "com.oracle.ouaf.flush.jms.disabled";
  /** The Connection Factory we will look up for the Cluster Flush JMS Connection */
  public static final String FLUSH_JMS_CONN_FACTORY = "com.oracle.ouaf.flush.jms.connection";
  /** The Topic we will publish Cluster Flush messages to */
  public static final String FLUSH_JMS_REQUEST_TOPIC = "com.oracle.ouaf.flush.jms.requestTopic";
  /** Optional Topic to listen of Cluster Flush acknowledgements */
  public static final String FLUSH_JMS_RESPONSE_TOPIC = "com.oracle.ouaf.flush.jms.responseTopic";

  /**
   * Whether Weblogic logging/diagnostics should be enabled by OUAF
   */
  public static final String OUAF_WEBLOGIC_ENABLE_DIAGNOSTICS = "ouaf.weblogic.enableDiagnostics";

  /**
   * For the custom database tagging feature, this can be set to TRUE to disable the tagging if needed.
   */
  public static final String DISABLE_DBTAGGING = "com.oracle.ouaf.system.database.disableTagging";

  /**
   * The username (external credential) for use to configure a proxy connection.
   */
  public static final String PROXY_USERNAME = "com.oracle.ouaf.proxy.user";

  /**
   * The password (external credential) for use to configure a proxy connection.
   */
  public static final String PROXY_PASSWORD = "com.oracle.ouaf.proxy.password";

  /**
   * Name of the Service Dispatcher Implementation to be installed within ServletContext
   */
  public static final String SERVICE_DISPATCHER_IMPL = "com.oracle.ouaf.serviceDispatcher";

  /**
   * List of extra services to be bound to the ServletContext, if, and only if, they were successfully
   * installed/bound.
   * <br>
   * Extra services are installed after every other service has been installed and started.
   */
  public static final String EXTRA_INSTALLATION_SERVICES = "spl.runtime.service.extraInstallationServices";

  /**
   * Name of class which will be used to record network payloads, e.g. web service/REST SOAP/HTTP header/body.
   */
  public static final String NETWORK_COMPONENT_WRAPPER_CLASS = "com.oracle.ouaf.networkReportingWrapperClass";

  /**
   * Name of class which will be used to instrument various points in the application for Java UI tracing.
   */
  public static final String INTERNAL_TRACE_WRAPPER_CLASS = "com.oracle.ouaf.internalTracingWrapperClass";

  /**
   * Specific algorithm invocation within a business service to support wrapping of Algorithm for tracing.
   */
  public static final String ALGORITHM_COMPONENT_WRAPPER_CLASS = "com.oracle.ouaf.algorithmComponentWrapperClass";

  /**
   * Specific business service invocation within an algorithm, script or thread to support wrapping of Algorithm
   * for tracing.
   */
  public static final String BS_EXECUTION_WRAPPER_CLASS = "com.oracle.ouaf.businessServiceExecutionWrapperClass";

  /**
   * Specific business object invocation within an algorithm, script or thread to support wrapping of Algorithm for
   * tracing.
   */
  public static final String BO_EXECUTION_WRAPPER_CLASS = "com.oracle.ouaf.businessObjectExecutionWrapperClass";

  /**
   * Specific service dispatch within an algorithm, script or thread to support wrapping of Algorithm for
   * tracing.
   */
  public static final String SVC_DISPATCHER_EXECUTION_WRAPPER_CLASS = "com.oracle.ouaf.serviceDispatcherExecutionWrapperClass";

  /**
   * Add ability to wrap script execution around a java callback for tracing.
   */
  public static final String SCRIPT_EXECUTION_WRAPPER_CLASS = "com.oracle.ouaf.scriptExecutionWrapperClass";

  /**
   * Add ability to wrap action excution for tracing.
   */
  public static final String SCRIPT_ACTION_EXECUTION_WRAPPER_CLASS = "com.oracle.ouaf.scriptActionExecutionWrapperClass";

  /**
   * Add ability to wrap worker thread callbnack around threadWorker execute method.
   */
  public static final String THREAD_WORKER_EXECUTE_UNIT_WRAPPER_CLASS = "com.oracle.ouaf.batch.threadWorkerExecuteUnitWrapper";

  /**
   * Implement cryptography class for retrieving matching rows for keys from state
   */
  public static final String CRYPTOGRAPHY_KEY_STORAGE_WRAPPER_CLASS = "com.oracle.ouaf.cryptography.cryptoGraphyKeyStorageWrapper";

  /**
   * Add ability to implement objectStorageConfiguration to retrieve configuration for gbua
   */
  public static final String OBJECTSTORAGE_CONFIGURATION_WRAPPER_CLASS = "com.oracle.ouaf.file.adapter.objectStorageConfigurationWrapper";
  
  /**
   * Controls what class should implement when the daemon in batch is started and stopped.
   */
  public static final String DAEMON_RUNNER_WRAPPER_CLASS = "com.oracle.ouaf.batch.daemonRunnerWrapperClass";

  /**
   * Controls what class should implement when the batch is starting and batch is finished.
   */
  public static final String BATCH_RUN_LOG_WRAPPER_CLASS = "com.oracle.ouaf.batch.batchRunLogWrapperClass";

  /**
   * Controls what class should implement when the Batch RunTime session is created to create session specific
   * information.
   */
  public static final String SESSION_EXECUTION_WRAPPER_CLASS = "com.oracle.ouaf.batch.sessionExecutableWrapperClass";

  /**
   * Number of script AST steps to execute before checking for cancellation deadlines
   */
  public static final String CHECK_DEADLINE_EVERY_N_SCRIPT_AST_EXECS = "com.oracle.ouaf.script.checkDeadlineEveryNASTExecutions";

  /**
   * Log AST steps which take longer than this many milliseconds to execute
   */
  public static final String LONG_STEP_LOG_THRESHOLD_MS = "com.oracle.ouaf.script.logScriptStepsLongerThanMs";

  /**
   * Name of the implementation class of SecurityLogger which should be used to log application level security
   * The same class can be used for web level too
   */
  public static final String APP_SECURITY_LOGGER_CLASS = "com.oracle.ouaf.securityLogger.app";

  /**
   * Name of the implementation class of SecurityLogger which should be used to log web layer level security
   */
  public static final String WEB_SECURITY_LOGGER_CLASS = "com.oracle.ouaf.securityLogger.web";

  /**
   * Property used to denote a password that should be treated securely.
   */
  public static final String PASSWORD_PROP = "password";

  /**
   * Masking character. X.
   */
  public static final String PASSWORD_MASK = "X";

  /**
   * This is used to allow a particular customer to disable the raised level of advanced debugging.
   */
  public static final String ADVANCED_DEBUGGING_DISABLED = "com.oracle.ouaf.logger.advancedDebugging.disabled";

  /**
   * If true, the batch framework can be gracefully interrupted when it is being shutdown and failed threads can
   * be retried.
   */
  public static final String BATCH_INTERRUPTIONS_ALLOWED = "com.oracle.ouaf.batch.interruptions.allowed";

  /**
   * Controls how many times a batch will attempt to retry a thread which was interrupted abnormally.
   */
  public static final String BATCH_INTERRUPTIONS_MAX_RETRIES = "com.oracle.ouaf.batch.interruptions.maxRetries";

  /** This is used to set the base path of the Language Pack namely Language Template file for UITT. */
  public static final String LANGUAGE_PACK_LOCATION = "spl.runtime.environ.languageFiles.fullFilePath";

  /**
   * Added to optionally allow customers to disable COBOL Commit Flushes (for batch).
   */
  public static final String DISABLE_CMA_COMMIT_FLUSHES = "com.oracle.ouaf.cma.disable_commit_flushes";

  /**
   * If set this will enable the import of the UI Maps from database as part of the cmaimport to OUAF.
   */
  public static final String IS_CMA_BULK_IMPORT_ALLOWED = "com.oracle.ouaf.cma.bulk.import.allowed";

  /**
   * If set this will enable cmaBind to store the Environment information in a file.
   */
  public static final String IS_CMA_BIND_ALLOWED = "com.oracle.ouaf.cma.bind.allowed";
  
  /**
   * JWT Expiry expressed in SECONDs
   */
  public static final String JWT_DEFAULT_EXPIRY_SECONDS = "com.oracle.ouaf.jwt.expirySeconds";

  /**
   * Controls Storage Cache Cleanup Interval.
   */
  public static final String STORAGE_CACHE_CLEANUP_INTERVAL = "com.oracle.ouaf.cleanup.interval";

  /**
   * Controls Storage Cache Min Size for Cleanup.
   */
  public static final String STORAGE_CACHE_MIN_CLEANUP_SIZE = "com.oracle.ouaf.minimum.cleanup.size";
  
  /**
   * Controls the concurrently access to cleanup method of cache store.
   */
  public static final String ALLOW_CONCURRENT_CLEANUP = "com.oracle.ouaf.allow.concurrent.cleanup";

  /**
   * Controls XStream's new allowlist feature, which can break xml serializing and deserializing
   * if the class has not been added to the allowlist.
   */
  public static final String XSTREAM_ALLOWLIST_ENABLED = "false";
  
  /**
  * Controls how long groovy concurrent threads waits until it trigger groovy compilation
  */
 public static final String CONCURRENT_GROOVY_COMPILE_WAIT_TIME = "com.oracle.ouaf.concurrent.groovy.compile.wait.time";

 /**
  * By default, all classes given in CompilerConfiguration.DEFAULT_SCRIPT_EXTENSION_IMPORTS are implicitly imported into your script. 
  * By setting this property to true, expliceitly sets the defaultImport list to be empty
  */
 public static final String SKIP_ALL_GROOVY_DEFAULT_IMPORTS = "com.oracle.ouaf.groovy.skip.defaultImports";
 
 /**
  * By default, the strictConcatenationValidation is set to true, which means that the + operand is not allowed for String concatenation. 
  * This flag could be used if this property is set to false in mdwv.script.props
  * Entries must be created in mdwv.script.props for this settings to take affect
  */
  public static final String STRICT_CONCATENATION_VALIDATION = "com.oracle.ouaf.groovy.strictConcatenationValidation";
  
  /**
   * defaultUseOuafNamespacePrefixPolicy - Set to true:
   *      Then all elements in the SOAP message will be prefixed with ouaf
   *      ouaf_{name of xml complex element}
   *         or
   *      ouaf_{name of xml simple type element}_{name of the enum if that simple type is an enumeration}
   *       
   *      A value can be set for any operation inside SCRIPT by setting the param value.
   */
  public static final String USE_OUAF_NAMESPACE_PREFIX = "com.oracle.ouaf.ws.useOuafNamespacePrefix";

  /**
   * Flag not to enable the secure cookie option 
   */
  public static final String DISABLE_SECURE_COOKIE = "com.oracle.ouaf.web.disableSecureCookie";

  /**
   * Flag to enable CORS
   */
  public static final String ALLOW_CORS = "com.oracle.ouaf.web.allowCORS";

  /**
   * By default, Hiding and timing out sessions for disabled screen is enabled for global preference "ALLOW_SCREEN_REFRESH_LOGOUT".
   * This flag could be used to disabled this.
   * Entry must be created in splApplication.properties for this settings to take affect
   */
  public static final String DISABLE_SCREEN_HIDE_SESSIONTIMEOUT = "com.oracle.ouaf.web.disableScreenHideSessionTimeout";

  /**
   * Class name which will be used to wrap around the attachment servlet to allow customers to add additional security check.
   */
  public static final String ATTACHMENT_SERVLET_HELPER_WRAPPER_CLASS = "com.oracle.ouaf.web.attachmentServletHelperWrapper";

  /**
   * OUAF_WEB_ESCAPE_TAGS will be preferred to WEB_ESCAPE_TAGS
   */
  public static final String OUAF_WEB_ESCAPE_TAGS = "ouaf.web.escapeTags";

  /**
   * Controls display of download screen for customer or global preference Use this as a display msg.
   */
  public static final String WARNING_BEFORE_DOWNLOAD = "spl.runtime.warning.dialog.before.download";

  /**
   * Flag to enable content security policy report-uri
   */
  public static final String ENABLE_CSP_REPORTING = "com.oracle.ouaf.web.cspReporting.enable";

  /**
   * Flag to determine whether Content-Security-Policy header could be set
   */
  public static final String ENABLE_CSP = "com.oracle.ouaf.web.csp.enable";

  /**
   * The maximum number set by customer for CSP allowed parent frames (which call this frame)
   */
  public static final String CSP_ALLOWED_FRAME_ANS_MAX_NUM = "com.oracle.ouaf.web.csp.allowedFrameAnsMaxNumber";

  /**
   * This property decide whether CEA will use the new Web UI Style or the Classic Web UI Style
   * valid values are NEW_CEA_2 NEW_CEA_1 CLASSIC
   * Using this properties doesn't allow the user to toggle style.
   */
  public static final String OUAF_USER_INTERFACE_STYLE = "com.oracle.ouaf.web.userInterfaceStyle";

  /**
   * This property decide whether CEA will use the extension file for Guided Learning Id.
   */
  public static final String ORACLE_GUIDED_LEARNING_ID = "com.oracle.ouaf.web.oracleGuidedLearningId";

  /**
   * used for refering the Runner Implementing Class to precompile the scripts.
   */
  public static final String PRECOMPILE_GRVY_RUNNER_IMPL = "com.oracle.ouaf.groovy.precompile.runner.impl";

  /**
   * Environment variable used by getstd#.sh scripts that decides whether to precompile all of the base scripts
   * or not using new Groovy precompilation mechanism.
   */
  public static final String PRECOMPILE_GRVY_ALLSCRIPTS = "com.oracle.ouaf.groovy.precompile.allscripts";

  /**
   * The property used to determine how long the precompile mechanism will wait in
   * CyclicBarrierPrecompileRunnerImpl for all worker threads to reach barrier. Used in milliseconds.
   */
  public static final String PRECOMPILE_GRVY_MAXWAITTIME = "com.oracle.ouaf.groovy.precompile.maxWaitTime";

  /**
   * The property used to determine timeout property which is used for the entire precompilation routine
   * including start up,execution and shutdown of worker threads.
   */
  public static final String PRECOMPILE_GRVY_MAXTIME_ALLSCRIPTS = "com.oracle.ouaf.groovy.precompile.maxTime.allscripts";

  /**
   * The property used to determine the maximum size of backup script record for entities that is permitted to
   * be processed during processing.
   * If the size of backup script is less than or equal to this value, the content of the backup script record
   * will be returned as output.
   */
  public static final String MAX_SIZE_OF_BACKUP_ENTITIES_RECORD_IN_BYTES = "com.oracle.ouaf.export.backup.size";

  /**
   * The property used to bypass looking up a Program hard-coded into the base product or the explicitly set
   * program in the ServerMessage (message user dialog) during a Script Exception in Batch or Web.
   * 
   * This is a "not recommended" system setting because it will omit UDE and UDW logging and the display of the
   * ServerMessage user dialog.
   */
  public static final String DISABLE_SERVER_MESSAGE_PROGRAM_LOOKUP = "com.oracle.ouaf.runtime.serverMessage.disableProgramLookup";

  /**
   * Properties for the JMX REST interface.
   */
  public static final String JMX_REST_SERVICE_FLAG = "oracle.ouaf.jmx.rest.service.flag";
  public static final String JMX_REST_SERVICE_HOST = "oracle.ouaf.jmx.rest.service.host";
  public static final String JMX_REST_PORT_BATCH = "oracle.ouaf.jmx.rest.port.batch";
  public static final String JMX_REST_PORT_WEB = "oracle.ouaf.jmx.rest.port.web";
  public static final String JMX_REST_PORT_SERVICE = "oracle.ouaf.jmx.rest.port.service";
  public static final String JMX_REST_CONTEXT = "oracle.ouaf.jmx.rest.context";
  
  public static final String JMX_HTTPSSL_FLAG = "oracle.ouaf.jmx.httpssl.flag";
  public static final String JMX_HTTPSSL_KEYSTORE_FILE = "oracle.ouaf.jmx.httpssl.keystore.file.path";
  public static final String JMX_HTTPSSL_KEYSTORE_TYPE = "oracle.ouaf.jmx.httpssl.keystore.type";
  public static final String JMX_HTTPSSL_KEYSTORE_PASSPHRASE = "oracle.ouaf.jmx.httpssl.keystore.passphrase";
  public static final String JMX_HTTPSSL_KEYPAIR_PASSPHRASE = "oracle.ouaf.jmx.httpssl.keypair.passphrase";
  public static final String JMX_HTTPSSL_TRUSTSTORE_FILE = "oracle.ouaf.jmx.httpssl.truststore.filepath";
  public static final String JMX_HTTPSSL_TRUSTSTORE_TYPE = "oracle.ouaf.jmx.httpssl.truststore.type";
  public static final String JMX_HTTPSSL_TRUSTSTORE_PASSPHRASE = "oracle.ouaf.jmx.httpssl.truststore.passphrase";
  
  /*
   * clamAV vairables
   */
  public static final String CLAM_AV_HOST = "oracle.ouaf.malware.scan.host";
  public static final String CLAM_AV_PORT = "oracle.ouaf.malware.scan.port";
  public static final String CLAM_AV_TIMEOUT = "oracle.ouaf.malware.scan.timeout";
   
  
  /**
   * The properties held by this instance.
   */
  private final Properties properties = new Properties();

  /**
   * Instances are created only by initialize and initializeForTesting.
   */
  private ApplicationProperties() {
  }

  /**
   * Gets the global ApplicationProperties object for the current run mode.
   * 
   * @return not {@code null} once this class has been initialized.
   * @see #initialize()
   * @see ApplicationMode#getRunMode()
   * @see #globalPropertiesMap
   */
  private static ApplicationProperties getGlobalProperties() {
    ApplicationRunMode mode = ApplicationMode.getRunMode();
    // The loaded set is per run mode. This returns null until initialize has run while
    // ApplicationMode reports this same mode.
    return globalPropertiesMap.get(mode);
  }

  /**
   * Initializes this class if it has not yet been initialized for the current run mode.
   * 
   * @see #initialize()
   */
  private static void makeSureInitialized() {
    synchronized (GLOBAL_PROPERTIES_SYNC) {
      // The check and the load happen under one lock, so threads racing on first use load the file
      // only once per run mode. initialize takes the same lock again, which is allowed because
      // Java monitors are reentrant.
      if (getGlobalProperties() == null) {
        initialize();
      }
    }
  }

  /**
   * Loads properties from class resource called {@value #PROPERTY_FILE_NAME}.
   * 
   * <p>Note there is presently NO API provided here to re-initialize these properties once they have been loaded.
   *  
   * <p>The properties will be loaded to the value returned by {@link ApplicationMode#getRunMode()}. There is no
   * provision to override this and only one spl.properties file can be loaded during runtime.
   */
  public static void initialize() {
    ApplicationProperties newApplicationProperties = new ApplicationProperties();
    newApplicationProperties.privateInitialize(PROPERTY_FILE_NAME);
    // Loading and Log4J setup run before this lock is taken. A second call to initialize builds a
    // new instance and replaces the entry for the current run mode. Readers holding the old
    // Properties object keep it.
    synchronized (GLOBAL_PROPERTIES_SYNC) {
      globalPropertiesMap.put(ApplicationMode.getRunMode(), newApplicationProperties);
    }

    // This must come after the put above. getNullableProperty calls makeSureInitialized, and if
    // the entry for this run mode were still missing that would start another initialize.
    checkPropertyFileUsage();
  }

  /**
   * Special operation for testing. Loads the given property file into a new instance without registering it
   * as the global properties.
   * 
   * @param propertyFileName name of the property file to load
   * @return properties collection of the application properties
   */
  static Properties initializeForTesting(String propertyFileName) {
    // This loads like initialize does, including reconfiguring Log4J when enhanceLog4JProperties
    // is set, but the result is never registered for any run mode.
    ApplicationProperties newApplicationProperties = new ApplicationProperties();
    newApplicationProperties.privateInitialize(propertyFileName);
    return newApplicationProperties.properties;
  }

  /**
   * Special operation to reset all static variables in ApplicationProperties to help unit test framework.
   */
  static void resetStaticVarsForTesting() {
    // The set-once fields are cleared so that a test can set them again. Loaded properties in
    // globalPropertiesMap are left as they are.
    expectedPropertyFileUsage = null;
    overridePropsDir = null;
  }

  private void privateInitialize(String propertyFileName) {
    // Loads the properties file, from the override directory or the classpath.
    this.properties.putAll(getOverridablePropertiesFromFile(propertyFileName));
    // System properties take priority over the file.
    this.properties.putAll(System.getProperties());

    // The flag is read at load time, so it must be set before the first property access. It is
    // volatile so that a value set on another thread is seen here.
    if (enhanceLog4JProperties) {
      LoggerContext context = (LoggerContext) LogManager.getContext(false);

      // Configure Log4J with the loaded runtime properties. The builder fails on any other dotted
      // key (spl.*, java.*), taking it for a component, and removes the keys it reads, so it gets a
      // copy of the keys without a dot and of those under its own prefixes.
      Properties log4jProperties = new Properties();
      for (String key : this.properties.stringPropertyNames()) {
        if (key.matches("[^.]*|(property|script|customLevel|filter|appender|logger|rootLogger)\\..*")) {
          log4jProperties.setProperty(key, this.properties.getProperty(key));
        }
      }
      Configuration config = new PropertiesConfigurationBuilder().setRootProperties(log4jProperties).build();
      // Starting the context with this configuration replaces whatever Log4J configuration was
      // active, using the merged file and system properties.
      context.start(config);
    }
  }

  public static String getSystemProperty(String propertyName) {
    // This reads the JVM property directly. File values and changes made through putProperty or
    // removeProperty are not consulted.
    return System.getProperty(propertyName);
  }

  /**
   * Retrieves a numerical property value from the application properties.
   * 
   * Note no validation is performed, so condition such as negative values must be validated by the caller.
   * 
   * If not set, defaulted to the given default value and a message is logged.
   * 
   * @param property the property to look up
   * @param description description of the property
   * @param defaultValue the default value to use if undefined or it cannot be parsed.
   * 
   * @return the parsed numerical value, or the default value if undefined or it cannot be parsed.
   */
  public static int getNumericPropertyValue(String property, String description, int defaultValue) {
    int result;
    String specifiedValue = getNullableProperty(property);

    // A missing property is logged at info level. A present but unparsable value is logged at
    // error level. Both return the default.
    if (specifiedValue == null) {
      logger.info(description + " is not specified via property " + property + ", defaulting to "
          + defaultValue);
      result = defaultValue;
    } else {
      try {
        // Integer.parseInt does not trim and accepts no decimals. " 12", "12.5" and "3000000000",
        // which overflows int, all fall back to the default. "-5" is returned as -5, since no
        // range check is made.
        result = Integer.parseInt(specifiedValue);
        logger.info(description + " (" + property + ") set to " + result);
      } catch (NumberFormatException e) {
        logger.error(description + " cannot be read from property " + property + " with value '"
            + specifiedValue + "', defaulting to " + defaultValue);
        result = defaultValue;
      }
    }
    return result;
  }

  /**
   * Load an override properties file from the override properties directory, falling back to the classpath.
   * 
   * @param propertyFileName name of the property file
   * @return properties for filename within the given property Directory.
   */
  public static Properties getOverridablePropertiesFromFile(String propertyFileName) {
    Properties properties;
    File propFile = getOverridePropertyFile(propertyFileName);
    // When an override file loads, it is used on its own. The classpath file is not read or
    // merged. The classpath file is used only when there is no override file or when opening it
    // fails with FileNotFoundException.
    if (propFile != null) {
      // Progress goes to standard output because privateInitialize configures Log4J only after
      // this load has returned.
      System.out.println("Attempting to Load Properties from " + propertyFileName + " from external file "
          + propFile.getAbsolutePath());
      properties = loadExternalProperties(propFile);
      if (properties != null) {
        final String message =
            "INFO: Loaded " + propertyFileName + " from external file " + propFile.getAbsolutePath()
                + ": ";
        securePrint(message, properties);
        return properties;
      }
    }
    return getPropertiesFromFile(propertyFileName);
  }

  public static Properties getPropertiesFromFile(String propertyFileName) {
    // The resource is looked up through the thread's context class loader, so the result depends
    // on which class loader is current when the first load happens.
    final InputStream stream =
        Thread.currentThread().getContextClassLoader().getResourceAsStream(propertyFileName);
    // A missing classpath resource is not fatal. The result is an empty set, so only system
    // properties and later puts will be present.
    if (stream == null) {
      System.err.println("ERROR: Could not load classpath property file '" + propertyFileName + "'");
      return new Properties();
    }
    try {
      final Properties props = new Properties();
      props.load(stream);

      // The resource is looked up a second time only to name its location in the log line.
      final URL resource =
          Thread.currentThread().getContextClassLoader().getResource(propertyFileName);
      final String message = "INFO: Loaded " + resource.toString() + " from classpath: ";
      securePrint(message, props);
      return props;

    } catch (final IOException e) {
      throw new RuntimeException("Unexpected IOException while loading properties from classpath file "
          + propertyFileName);
    } finally {
      try {
        stream.close();
      } catch (final IOException e) {
        System.err.println("ERROR: Unexpected IOException while closing stream on classpath file "
            + propertyFileName);
      }
    }
  }

  private static void securePrint(String message, Properties props) {
    final Properties secureProperties = new Properties();
    // Masking works on a separate copy, so the values returned to the caller are unchanged.
    // stringPropertyNames leaves out entries whose key or value is not a String.
    for (final String key : props.stringPropertyNames()) {
      final String lowerKey = key.toLowerCase();
      // Any key containing "password" or "passphrase", in any case, prints as X. For example,
      // spl.ejbContainer.password and oracle.ouaf.jmx.httpssl.keystore.passphrase are masked.
      // Every other value prints as it is.
      if (lowerKey.contains(PASSWORD_PROP) || lowerKey.contains("passphrase")) {
        secureProperties.setProperty(key, PASSWORD_MASK);
      } else {
        secureProperties.setProperty(key, props.getProperty(key));
      }
    }
    System.out.println(message + secureProperties);
  }

  /**
   * Returns the properties specified in the spl.properties file.
   * 
   * @return the properties.
   */
  public static Properties getProperties() {
    makeSureInitialized();
    // Callers get a copy taken under the lock. Changing it does not touch the global set, and
    // later putProperty calls are not reflected in it.
    Properties copy = new Properties();
    synchronized (GLOBAL_PROPERTIES_SYNC) {
      copy.putAll(getGlobalProperties().properties);
    }
    return copy;
  }

  /**
   * Returns the property with the given name from the spl.properties file the value can be null or the value of
   * the property. No runtime exception is thrown when the value isnt set.
   * 
   * @param propertyName The property to retrieve.
   * @return the property value.
   */
  public static String getNullableProperty(String propertyName) {
    makeSureInitialized();
    String property;
    synchronized (GLOBAL_PROPERTIES_SYNC) {
      property = getGlobalProperties().properties.getProperty(propertyName);
    }
    return property;
  }

  /**
   * Returns {@code propertyValue.split("\\s*,\\s*")} of a comma-separated property value from {@link #getNullableProperty(String)}.
   * Will return {@code null} if the property value is {@code null} (e.g. no such property).
   * 
   * @param propertyName The property name to retrieve.
   * @return the property value split on comma, or {@code null} if the property is not defined.
   */
  public static String[] getNullablePropertyList(String propertyName) {
    makeSureInitialized();
    String propertyValue = getNullableProperty(propertyName);
    String[] retVal = null;
    if (propertyValue != null) {
      // Split on comma with whitespace before and after.
      retVal = propertyValue.split("\\s*,\\s*");
    }
    return retVal;
  }

  /**
   * Extracts the property keys from the global properties whose name start with given prefix.
   * 
   * @param prefix the key prefix to match
   * @return a list of keys prefixed with the prefix having values in the property file.
   */
  public static List<String> getPropertyKeys(String prefix) {
    makeSureInitialized();
    // Keys come in Hashtable enumeration order, not file order.
    List<String> retVal = new ArrayList<String>();
    synchronized (GLOBAL_PROPERTIES_SYNC) {
      Enumeration propEnum = getGlobalProperties().properties.keys();
      while (propEnum.hasMoreElements()) {
        String propertyKey = (String) propEnum.nextElement();
        if (propertyKey.startsWith(prefix)) {
          retVal.add(propertyKey);
        }
      }
    }
    return retVal;
  }

  /**
   * Returns the property with the given name from the spl.properties file, or throws a runtime exception if
   * not set. Use this over {@link #getNullableProperty(String)} to assist in locating missing configuration
   * information.
   * 
   * @param propertyName The property to retrieve.
   * @return the property value.
   */
  public static String getProperty(String propertyName) {
    String value = getNullableProperty(propertyName);
    // Only a missing key fails here. A key present with an empty value returns "".
    if (null == value) {
      throw new RuntimeException("Property " + propertyName + " not set");
    }
    return value;
  }

  /**
   * A bonafide boolean property where <code>true</code> is expressed in {@link Properties} by the String
   * {@code "TRUE"} (ignoring case). If the property is not present then {@code false} is returned.
   * 
   * @param propertyName the name of the property to look up
   * @return {@code boolean} value for the property name. Only case-insensitive {@code "TRUE"} is interpretted
   *         as {@code true}, if undefined, is interpretted as {@code false}.
   * @see #getNullablePropertyValue(String, boolean)
   * @see #getNullableBooleanPropertyDefaultedToTrue(String)
   */
  public static boolean getNullableBooleanProperty(String propertyName) {
    return getNullablePropertyValue(propertyName, false);
  }

  /**
   * Retrieves a boolean property defaulting to {@code true}, where any String value of {@code TRUE} (case
   * ignored) means {@code true}, and any other value such as {@code FALSE}, {@code MAYBE} etc. means
   * {@code false}.
   * 
   * @param propertyName name of the property
   * @return a boolean value for the given property name, where undefined/null property means {@code true} is
   *         returned.
   * @see #getNullablePropertyValue(String, boolean)
   * @see #getNullableBooleanProperty(String)
   */
  public static boolean getNullableBooleanPropertyDefaultedToTrue(String propertyName) {
    return getNullablePropertyValue(propertyName, true);
  }

  /**
   * Base method for {@link #getNullableBooleanProperty(String)} and {@link #getNullableBooleanPropertyDefaultedToTrue(String)}.
   * 
   * @see #getNullableBooleanPropertyDefaultedToTrue(String)
   * @see #getNullableBooleanProperty(String)
   */
  private static boolean getNullablePropertyValue(String propertyName, boolean defaultValue) {
    final String propertyValue = getNullableProperty(propertyName);
    if (propertyValue != null) {
      // Only "true" in any case, with surrounding whitespace, counts as true. " True " gives true,
      // while "Y", "yes" and "1" give false. Locale.ENGLISH keeps the upper-casing independent of
      // the default locale, so "true" always maps to "TRUE".
      return "TRUE".equals(propertyValue.toUpperCase(Locale.ENGLISH).trim());
    } else {
      return defaultValue;
    }
  }

  /**
   * Returns the Array of applications defined in the property spl.tools.loaded.applications. This method will
   * throw a RuntimeException if this property is not defined within the spl.properties.
   * 
   * @return the array of defined application names.
   */
  public static String[] getLoadedApplications() {
    makeSureInitialized();
    final String propertyName = LOADED_APPLICATIONS_PROP_NAME;
    final String propertyValue = getProperty(propertyName);
    // StringTokenizer skips empty tokens; each name is trimmed. "a,,b" gives ["a","b"] and "a, b"
    // gives ["a","b"]. A value of "" or "," has no tokens and raises the exception below.
    final StringTokenizer tokenizer = new StringTokenizer(propertyValue, ",");
    if (tokenizer.countTokens() < 1) {
      throw LoggedException.raised(logger, "No applications defined to be loaded.");
    }
    final List<String> apps = new ArrayList<String>();
    while (tokenizer.hasMoreTokens()) {
      apps.add(tokenizer.nextToken().trim());
    }
    return apps.toArray(new String[apps.size()]);
  }

  /**
   * Removes the given property name if found.
   * 
   * @param propertyName Name of property to remove
   */
  public static void removeProperty(String propertyName) {
    // Removal and addition change only the in-memory set for the current run mode, never the file.
    makeSureInitialized();
    synchronized (GLOBAL_PROPERTIES_SYNC) {
      getGlobalProperties().properties.remove(propertyName);
    }
  }

  /**
   * Adds or overwrites the value of a property name. Note the name is not validated.
   * 
   * @param propertyName the name of the property to add
   * @param propertyValue the value of the property to set on the property.
   */
  public static void putProperty(String propertyName, String propertyValue) {
    // Properties is a Hashtable, so a null name or value is rejected with a NullPointerException.
    makeSureInitialized();
    synchronized (GLOBAL_PROPERTIES_SYNC) {
      getGlobalProperties().properties.put(propertyName, propertyValue);
    }
  }

  /**
   * Returns CM root path that contains domain root path.
   * 
   * @param applicationName application name
   * @return resource path of the CM root
   */
  public static String getRootToDomainRootPath(String applicationName) {

    // For application "base" this gives "com/norritec/base/domain/".
    return getRootToApplication(applicationName) + "domain/";
  }

  /**
   * Returns CM root path that contains cobol root path.
   * 
   * @param applicationName application name
   * @return resource path of the CM root
   */
  public static String getRootToCobolRootPath(String applicationName) {

    return getRootToApplication(applicationName) + "cobol/";
  }

  /**
   * Returns path to a subsystem file for the given application.
   * 
   * @param applicationName application name
   * @return resource path of the subsystem filename.
   */
  public static String getSubsystemsPath(String applicationName) {
    return getRootToApplication(applicationName) + "subsystems.xml";
  }

  /**
   * Returns the resource path to the application name.
   * 
   * @param applicationName application name
   */
  private static String getRootToApplication(String applicationName) {
    return "com/norritec/" + applicationName + "/";
  }

  /**
   * Returns the resource path of the XML services.
   * 
   * @param applicationName application name, not used
   * @return the XML services path
   */
  public static String getXmlServicesPath(String applicationName) {
    // The application name is ignored, and the same path is returned for every application.
    return "services";
  }

  /**
   * Builds the EJB properties out of the System Properties in an EJB container.
   * 
   * @return Properties object that is compliant with the JNDI Naming Context starter methods, returns
   *         {@code null} if properties not set.
   */
  public static Properties buildEJBClientProperties() {
    final String contextFactoryClassName = getNullableProperty(EJB_CONTEXT_FACTORY);
    // if this is null, we don't use JNDI!
    if (StringUtilities.isEmptyOrNull(contextFactoryClassName)) {
      return null;
    }
    Properties result = new Properties();
    result.put(Context.INITIAL_CONTEXT_FACTORY, contextFactoryClassName);
    String providerURL = getNullableProperty(EJB_PROVIDER_URL);
    if (providerURL != null) {
      result.put(Context.PROVIDER_URL, providerURL);
    }
    // retrieve user ID from configuration (spl.properties)
    String user = getNullableProperty(EJB_USER_ID);
    if (user != null) {
      result.put(Context.SECURITY_PRINCIPAL, user);
    }
    // The password is decrypted if it is stored encrypted.
    String ejbPassword = getNullableProperty(EJB_PASSWORD);
    // Credentials are added only when a password is configured.
    if (ejbPassword != null) {
      ejbPassword = Cryptography.decryptIfNeeded(ejbPassword);
      result.put(Context.SECURITY_CREDENTIALS, ejbPassword);
    }
    return result;
  }

  /**
   * Geocode Data Source Starts.
   * 
   * @return Returns Geocode Data Source Properties.
   */
  public static Properties buildGeoCodeClientProperties() {

    final String contextFactoryClassName = getNullableProperty(GEOCODE_DS_CONTEXT_FACTORY);
    // if this is null, we don't use Data Source!
    if (StringUtilities.isEmptyOrNull(contextFactoryClassName)) {
      return null;
    }

    Properties result = new Properties();

    result.put(Context.INITIAL_CONTEXT_FACTORY, contextFactoryClassName);
    String providerURL = getNullableProperty(GEOCODE_DS_PROVIDER_URL);
    // Provider URL, principal and credentials are each added only when non-empty. Properties,
    // being a Hashtable, would reject a null value.
    if (!StringUtilities.isEmptyOrNull(providerURL)) {
      result.put(Context.PROVIDER_URL, providerURL);
    }
    // retrieves the user ID from the configuration (spl.properties)
    String user = getNullableProperty(GEOCODE_DS_USER_ID);
    if (user != null) {
      user = Cryptography.decryptIfNeeded(user);
    }
    if (!StringUtilities.isEmptyOrNull(user)) {
      result.put(Context.SECURITY_PRINCIPAL, user);
    }
    String geocodeDSPassword = getNullableProperty(GEOCODE_DS_PASSWORD);
    // The password is decrypted before the empty check, so a value that decrypts to empty leaves
    // credentials out.
    if (geocodeDSPassword != null) {
      geocodeDSPassword = Cryptography.decryptIfNeeded(geocodeDSPassword);
    }
    if (!StringUtilities.isEmptyOrNull(geocodeDSPassword)) {
      result.put(Context.SECURITY_CREDENTIALS, geocodeDSPassword);
    }

    return result;
  }

  /**
   * Loads the properties file from an external file to the system.
   * 
   * @param filename name of the override property file
   * @return Properties object containing any properties loaded from the filename, or {@code null} if no file
   *         with that name was found.
   * @see #getOverridePropertyFile(String)
   * @see #loadExternalProperties(File)
   */
  public static Properties loadExternalProperties(String filename) {
    File propFile = getOverridePropertyFile(filename);
    // Null here means no override file applies, as decided by getOverridePropertyFile.
    if (propFile == null) {
      return null;
    }
    return loadExternalProperties(propFile);
  }

  public static Properties loadExternalProperties(File propFile) {
    System.out.println("loading properties file " + propFile.getAbsolutePath());
    Properties props = new Properties();
    InputStream in = null;
    try {
      in = new FileInputStream(propFile);
      props.load(in);
    } catch (FileNotFoundException e) {
      System.err.println("ERROR: Unexpected FileNotFoundException while loading properties file "
          + propFile.getAbsolutePath());
      return null;
    } catch (IOException e) {
      // Any other read failure stops the load instead of continuing with partial properties.
      throw new RuntimeException("Unexpected IOException while loading properties file "
          + propFile.getAbsolutePath(), e);
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException ioe) {
        System.err.println("ERROR: Unexpected IOException closing properties file "
            + propFile.getAbsolutePath());
      }
    }
    return props;
  }

  /**
   * Gets the file object associated with an overriden property file whose names is {@code filename}, within
   * the override directory under the directory given by the SPLEBASE environment variable.
   * 
   * @param filename name of the file whose existence is to be checked.
   * @return <code>not null</code> file object for an existing file, or <code>null</code> if no file exists
   *         with that name.
   * @see #setOverridePropsDir(String)
   */
  public static File getOverridePropertyFile(String filename) {
    // SPLEBASE is read once when the class loads. Without it, override files are never used for
    // the life of the JVM.
    if (EXT_SPLEBASE == null) {
      System.out
      .println("No override property file '" + filename + "' because no EXT_SPLEBASE defined");
      return null;
    }
    // Only the web, EJB and WL-TPW run modes look for override files. Every other mode reads the
    // classpath file only.
    ApplicationRunMode mode = ApplicationMode.getRunMode();
    // Override files are only used in an EJB, web or thin client container.
    if ((mode != ApplicationRunMode.WEB_APP) && (mode != ApplicationRunMode.EJB)
        && (mode != ApplicationRunMode.WL_TPW)) {
      System.out.println("No override property file '" + filename + "' because application mode " + mode
          + " is not WebApp, EJB or WL-TPW");
      return null;
    }
    // In WEB_APP, EJB and WL_TPW modes overridePropsDir must already be set here. java.io.File
    // rejects a null child name with a NullPointerException.
    final File propsDir = new File(EXT_SPLEBASE, overridePropsDir);

    if (!propsDir.exists()) {
      System.out.println("No override property file '" + filename + "' because directory "
          + propsDir.getAbsolutePath() + " does not exist");
      return null;
    }
    final File propFile = new File(propsDir, filename);
    // isFile is false for a directory with that name, so a directory there counts as no override.
    if (!propFile.isFile()) {
      System.out.println("No override property file '" + filename
          + "' because file does not exist in directory " + propsDir.getAbsolutePath());
      return null;
    }
    return propFile;
  }

  /**
   * Sets the directory of where override properties files should be loaded from.
   * 
   * @param dir the override directory, relative to SPLEBASE
   */
  public static synchronized void setOverridePropsDir(String dir) {
    // The directory is set once. Setting the same value again is accepted. Any different value,
    // including null, after a non-null value raises an error. For example, "etc" followed by "etc"
    // passes, and "etc" followed by "conf" throws.
    if ((overridePropsDir != null) && !overridePropsDir.equals(dir)) {
      throw LoggedException.raised(logger, "Illegal attempt to reset override properties directory");
    }
    System.out.println("Properties Override Directory Set : " + dir);
    overridePropsDir = dir;
  }

  /**
   * Sets the expected property file usage.
   * <p>
   * If {@link #PROPERTYFILE_USAGE} in the property file is set, it must match the expected usage; a mismatch
   * will generate an error.
   * 
   * @param usage the expected property usage values set in the property file.
   * @see #checkPropertyFileUsage()
   */
  public static synchronized void setExpectedPropertyFileUsage(PropertyFileUsage usage) {
    // This uses the same set-once rule as the override directory. The expected usage must be set
    // before the first load, because checkPropertyFileUsage runs at the end of initialize.
    if (expectedPropertyFileUsage != null && !expectedPropertyFileUsage.equals(usage)) {
      throw LoggedException.raised(logger, "Illegal attempt to reset property file usage");
    }
    expectedPropertyFileUsage = usage;
    System.out.println("Expected Property File Usage set to : " + expectedPropertyFileUsage);
  }

  /**
   * Checks that property file usage is appropriate for what we expect.
   * 
   * @see #setExpectedPropertyFileUsage(PropertyFileUsage)
   */
  public static void checkPropertyFileUsage() {
    // The cross-check is skipped when no expected usage is set, or when the file does not set
    // ouaf.propertyfile.usage.
    if (expectedPropertyFileUsage == null) {
      System.out.println("No Expected spl.properties file usage set - Not Cross Checking");
      return;
    }

    String actualUsage = getNullableProperty(PROPERTYFILE_USAGE);
    if (actualUsage == null) {
      System.out.println("No " + PROPERTYFILE_USAGE + " set - Not Cross Checking against expected : "
          + expectedPropertyFileUsage.toString());
      return;
    }
    // The usage property is matched without regard to case through PropertyFileUsage.from. An
    // unknown value is an error rather than a skipped check.
    PropertyFileUsage actualPropertyFileUsage = PropertyFileUsage.from(actualUsage);
    if (actualPropertyFileUsage == null) {
      String errorMessage =
          "Invalid value : " + PROPERTYFILE_USAGE + "=" + actualUsage
          + ", Valid Values are iws, mobile, service, standalone, root, tpw, xai.";
      System.out.println(errorMessage);
      throw LoggedException.raised(logger, errorMessage);
    }

    if (actualPropertyFileUsage != expectedPropertyFileUsage) {
      String errorMessage =
          "Mismatch in property file usage Expected : " + expectedPropertyFileUsage.toString()
          + " Actual : " + actualUsage;
      System.out.println(errorMessage);
      throw LoggedException.raised(logger, errorMessage);
    } else {
      System.out.println("spl.properties file usage is : " + actualUsage + ", as expected.");
    }
  }

  /**
   * Add all SPL property entries to the supplied Java Properties object.
   * 
   * @param in the {@code Java Properties} object into which the SPL properties will be placed.
   */
  public static void addGlobalPropertiesTo(Properties in) {
    makeSureInitialized();
    getGlobalProperties().privateAddPropertiesTo(in);
  }

  private void privateAddPropertiesTo(Properties in) {
    // Keys already in the caller's object are overwritten by entries with the same name. Other
    // keys there are kept.
    in.putAll(this.properties);
  }

  /**
   * Returns a list of JMX connector URLs specified using {@value #JMX_CONNECTOR_PREFIX}.nn=URL to allow for
   * multiple connector URLs.
   * 
   * @return URL list, or empty list if no URLs found.
   */
  public static String[] getJMXConnectorURLs() {
    // URL order follows key enumeration, so spl.runtime.management.connector.url.1 and .2 may come
    // back in either order. The bare key without a suffix also matches the prefix.
    List<String> urlProps = getPropertyKeys(JMX_CONNECTOR_PREFIX);
    String retVal[] = new String[urlProps.size()];
    for (int i = 0; i < retVal.length; i++) {
      String jmxUrlProperty = urlProps.get(i);
      retVal[i] = getProperty(jmxUrlProperty);
    }
    return retVal;
  }

  /**
   * Returns the MBeans declared using {@value #JMX_MBEAN_PREFIX}name=value, keyed by the name after the
   * prefix.
   * 
   * @return map of declared MBeans, or empty map if none found.
   */
  public static Map<String, String> getDeclaredMBeans() {
    Map<String, String> mBeanMap = new HashMap<String, String>();
    List<String> urlProps = getPropertyKeys(JMX_MBEAN_PREFIX);
    String retVal[] = new String[urlProps.size()];
    for (int i = 0; i < retVal.length; i++) {
      String jmxDeclaredMBean = urlProps.get(i);
      // For "ouaf.jmx.MyBean" the map key is "MyBean", the whole name after the prefix.
      mBeanMap.put(jmxDeclaredMBean.substring(JMX_MBEAN_PREFIX.length()), getProperty(jmxDeclaredMBean));
    }
    return mBeanMap;
  }

  /**
   * This method is used to appease Fortify.
   * 
   * @param strValue String to check. Discarded.
   * @return The same String passed in.
   * 
   * @fortifyIssueSuppression Password Management: Hardcoded Password
   */
  public static String fortifyValidate(String strValue) {
    return strValue;
  }

}
