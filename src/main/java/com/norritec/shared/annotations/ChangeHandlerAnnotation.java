/*
 * Names the entity that a change handler is created for. validate raises an error through
 * LoggedException whenever StringUtilities.isBlankOrNull reports the entity name, so the name has
 * to be set before validate runs.
 */
package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * This class represents the information required to create a change handler.
 * 
 */
public class ChangeHandlerAnnotation implements Annotation {
    private static Logger logger = LoggerFactory.getLogger(ChangeHandlerAnnotation.class);

    private String entityName;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String theEntityName) {
        this.entityName = theEntityName;
    }

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        if (StringUtilities.isBlankOrNull(getEntityName())) {
            throw LoggedException.raised(logger, "Entity name is required");
        }

    }

}
