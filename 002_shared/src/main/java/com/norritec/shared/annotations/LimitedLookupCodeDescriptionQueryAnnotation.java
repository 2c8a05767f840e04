package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * Class used to store data pulled from annotations when creating a code description query over a
 * limited set of the values of a lookup field.
 */
public class LimitedLookupCodeDescriptionQueryAnnotation extends CodeDescriptionQueryAnnotation {
    private static final Logger logger = LoggerFactory
            .getLogger(LimitedLookupCodeDescriptionQueryAnnotation.class);

    private String fieldName;

    /**
     * The lookup field takes the place of the program name, which is not required here.
     * 
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        if (StringUtilities.isBlankOrNull(fieldName)) {
            throw LoggedException.raised(logger, "Field name is required");
        }
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String aFieldName) {
        fieldName = aFieldName;
    }
}
