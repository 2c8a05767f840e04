package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * This class holds information about lookup fieldname found in Java Annotations.
 */
public class LookupFieldnameAnnotation implements Annotation {
    private static Logger logger = LoggerFactory.getLogger(LookupFieldnameAnnotation.class);

    private String _value;

    /**
     * Creates a new fieldname object.
     * 
     * @param value
     *            value of fieldname
     */
    public LookupFieldnameAnnotation(String value) {
        _value = value;
    }

    /**
     * Creates an empty fieldname object.
     */
    public LookupFieldnameAnnotation() {
    }

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        // The value is the only required item; the check is delegated to
        // StringUtilities.isBlankOrNull.
        if (StringUtilities.isBlankOrNull(_value)) {
            throw LoggedException.raised(logger, "Value is required");
        }
    }

    /**
     * @return Returns the value.
     */
    public String getValue() {
        return _value;
    }

    /**
     * @param value
     *            The value to set.
     */
    public void setValue(String value) {
        _value = value;
    }
}
