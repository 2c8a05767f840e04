/*
 * Holds process-wide settings in static fields: a development flag, the run mode, the L2 cache
 * mode, a look flag and a servlet temp directory. Setters store a value and getters return the
 * last one set, with no ordering enforced between them. Tomcat detection runs once, when the class
 * is initialized. supportsUpdates combines that detection with the run mode, and isEJBClient is
 * its negation.
 */
package com.norritec.shared.context;

import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.File;

public final class ApplicationMode {
	private static Logger logger = LoggerFactory.getLogger(ApplicationMode.class);
	private static boolean isDevelopment;
	private static ApplicationRunMode runMode;

	private static final boolean IS_TOMCAT;

	/**
	 * Stays OFF until setL2CacheMode is called. The setter logs each new mode.
	 */
	private static L2CacheMode cacheMode = L2CacheMode.OFF;

	private static boolean fusionLook;

	/**
	 * For internal use only.
	 */
	private static File servletContextTempdir = null;
	private final static String TOMCAT_CLASS_NAME = "org.apache.catalina.Container";

	static {
		// The goal of this little block:
		// determine if this is Tomcat specifically! It could be a non-tomcat servlet container
		// that is running this code, and if so we should not consider ourselves running on
		// tomcat
		boolean foundTomcat = false;
		try {
			// Uses the context class loader of whichever thread first touches this class. A
			// missing Catalina class leaves the flag false for the rest of the process.
			Thread.currentThread().getContextClassLoader().loadClass(TOMCAT_CLASS_NAME);
			foundTomcat = true;
		}
		catch (ClassNotFoundException e) {
			// not running on Tomcat
		}
		IS_TOMCAT = foundTomcat;
	}
	
	private ApplicationMode() {
		// utility class
	}

	public static boolean isTomcat() {
		return IS_TOMCAT;
	}

	public static void setRunMode(ApplicationRunMode aRunMode) {
		runMode = aRunMode;
	}

	public static boolean isDevelopment() {
		return isDevelopment;
	}

	/**
	 * Overloaded setter. Each call logs whichever mode results, even when the value is unchanged.
	 */
	public static void isDevelopment(boolean development) {
		isDevelopment = development;
		if (isDevelopment) {
			logger.info("Application set to development mode");
		}
		else {
			logger.info("Application set to production mode");
		}
	}

	public static ApplicationRunMode getRunMode() {
		return runMode;
	}

	public static boolean isStandalone() {
		// False while no run mode has been set, since null never equals STANDALONE.
		return runMode == ApplicationRunMode.STANDALONE;
	}

	public static File getServletContextTempdir() {
		return servletContextTempdir;
	}

	public static void setServletContextTempdir(File servletContextTempdir) {
		ApplicationMode.servletContextTempdir = servletContextTempdir;
	}

	public static boolean isEJBClient() {
		return !(supportsUpdates());
	}

	public static boolean supportsUpdates() {
		// Always true on Tomcat. Elsewhere it is false only for WEB_APP, so an unset (null) run
		// mode counts as supporting updates. Example: WEB_APP on a non-Tomcat container gives
		// false, which makes isEJBClient true.
		return (isTomcat() ? true : (runMode != ApplicationRunMode.WEB_APP));
	}

	public static void setL2CacheMode(final L2CacheMode mode) {
		logger.info("L2 cache mode is " + mode);
		cacheMode = mode;
	}

	public static L2CacheMode getL2CacheMode() {
		return cacheMode;
	}

	public static boolean isFusionLook() {
		return fusionLook;
	}

	public static void isFusionLook(boolean fusionLookValue) {
		fusionLook = fusionLookValue;
	}
}
