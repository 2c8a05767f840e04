package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * This class holds the information about a soft parameter found in Java Annotations.
 * 
 */
public class SoftParameterAnnotation implements Annotation {
    private static Logger logger = LoggerFactory.getLogger(SoftParameterAnnotation.class);

    private String name;

    /**
     * One of string, integer, decimal, date, dateTime, time, boolean, entity or lookup.
     */
    private String type;

    private boolean required;

    /**
     * The entity name is used by entity parameters, the lookup name by lookup parameters.
     */
    private String entityName;

    private String lookupName;

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        if (StringUtilities.isBlankOrNull(name)) {
            throw LoggedException.raised(logger, "Soft parameter name is required");
        }
        if (StringUtilities.isBlankOrNull(type)) {
            throw LoggedException.raised(logger, "Type is required for soft parameter " + name);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getType() {
        return type;
    }

    public void setType(String aType) {
        type = aType;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean isRequired) {
        required = isRequired;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String anEntityName) {
        entityName = anEntityName;
    }

    public String getLookupName() {
        return lookupName;
    }

    public void setLookupName(String aLookupName) {
        lookupName = aLookupName;
    }
}
