/*
 * Pairs a maintenance extension's service name with an optional array of JavaNameValueAnnotation
 * defaults. validate requires a service name that contains some non-whitespace text; newDefaults
 * is not checked and may stay null.
 */
package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

public class MaintenanceExtensionAnnotation implements Annotation {
    private static final Logger logger = LoggerFactory.getLogger(MaintenanceExtensionAnnotation.class);

    private String serviceName;

    private JavaNameValueAnnotation[] newDefaults;

    public void setServiceName(String theServiceName) {
        serviceName = theServiceName;

    }

    public String getServiceName() {
        return serviceName;

    }

    public void setNewDefaults(JavaNameValueAnnotation[] values) {
        newDefaults = values;
    }

    public JavaNameValueAnnotation[] getNewDefaults() {
        return newDefaults;
    }

    public void validate() {
        // trim() makes a name made only of spaces fail just as a null or empty name does.
        if (serviceName == null || serviceName.trim().length() == 0) {
            throw LoggedException.raised(logger, "Maintenance Extensions require a serviceName");
        }
    }

}
