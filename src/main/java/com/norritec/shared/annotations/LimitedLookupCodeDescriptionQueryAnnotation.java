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
     * The program name is required, as for every code description query, and so is the lookup field.
     * 
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        super.validate();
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
