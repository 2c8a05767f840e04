/*
 * Hands out an SLF4J logger named after this class, taken from the statically bound SLF4J logger
 * factory.
 */
package com.norritec.shared.logging;

import org.slf4j.impl.StaticLoggerBinder;

public class OuafVelocityLogger {
	
	public static final org.slf4j.Logger getLogger() {
        return StaticLoggerBinder.getSingleton().getLoggerFactory().getLogger(OuafVelocityLogger.class.getName());
    }

}
