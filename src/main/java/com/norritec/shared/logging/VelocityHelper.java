/*
 * Configures Velocity, either on a given engine or, when none is passed, on the process-wide
 * Velocity singleton. The constructor sets a secure uberspector, classpath template loading with
 * caching, and logging through the supplied SLF4J logger; common mode adds invalid-reference
 * logging and local macro scope. Further properties, such as the macro library path, must be set
 * before initialize() runs.
 */
package com.norritec.shared.logging;

import org.apache.velocity.app.Velocity;
import org.apache.velocity.app.VelocityEngine;

public class VelocityHelper {
	private VelocityEngine velocityEngine;
	private org.slf4j.Logger logger;

	public VelocityHelper(org.slf4j.Logger logger, boolean common) {
		this(null, logger, common);
	}

	public VelocityHelper(VelocityEngine velocityEngine,
			org.slf4j.Logger logger, boolean common) {
		this.velocityEngine = velocityEngine;
		this.logger = logger;
		initialize(common);
	}

	private void initialize(boolean common) {
		setProperty("introspector.uberspect.class",
				"org.apache.velocity.util.introspection.SecureUberspector");
		setProperty("resource.loaders", "class");
		setProperty("resource.loader.class.cache", "true");
		setProperty("modification_check_interval", "0");
		setProperty("resource.loader.class.class",
				"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		setProperty("runtime.log.instance", logger);
		setVelocityMacroLibrary("");
		if (common) {
			setProperty("runtime.log.log_invalid_references", "true");
			setProperty("velocimacro.context.localscope", "true");
		}
	}

	public void setVelocityMacroLibrary(String value) {
		setProperty("velocimacro.library.path", value);
	}

	/**
	 * A null engine routes every setting to the static Velocity class, which is shared by all such
	 * helpers in the process.
	 */
	private void setProperty(String key, Object value) {
		if (null != velocityEngine) {
			velocityEngine.setProperty(key, value);
		} else {
			Velocity.setProperty(key, value);
		}
	}

	/**
	 * Call this after all properties are set; settings are not re-applied after initialization.
	 */
	public void initialize() {
		if (null != velocityEngine) {
			velocityEngine.init();
		} else {
			Velocity.init();
		}
	}
}
