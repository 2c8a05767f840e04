package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * This class holds the information about the to do entries a batch job creates.
 * 
 */
public class ToDoCreationAnnotation implements Annotation {
    private static Logger logger = LoggerFactory.getLogger(ToDoCreationAnnotation.class);

    private String drillKeyEntity;

    /**
     * The sort keys and message parameters are null by default, so callers must handle null.
     */
    private String[] sortKeys;

    private String[] messageParameters;

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        if (StringUtilities.isBlankOrNull(drillKeyEntity)) {
            throw LoggedException.raised(logger, "Drill key entity is required");
        }
    }

    public String getDrillKeyEntity() {
        return drillKeyEntity;
    }

    public void setDrillKeyEntity(String anEntity) {
        drillKeyEntity = anEntity;
    }

    public String[] getSortKeys() {
        return sortKeys;
    }

    public void setSortKeys(String[] theSortKeys) {
        sortKeys = theSortKeys;
    }

    public String[] getMessageParameters() {
        return messageParameters;
    }

    public void setMessageParameters(String[] theMessageParameters) {
        messageParameters = theMessageParameters;
    }
}
