package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * This class holds information about name values found in Java Annotations.
 * 
 */
public class JavaNameValueAnnotation implements Annotation {
    private static final Logger logger = LoggerFactory.getLogger(JavaNameValueAnnotation.class);

    private String name;

    private String cobolName;

    private String value;

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        // Name and value must both be non-empty, but strings of only spaces are accepted.
        // cobolName is optional and is never checked.
        if (name == null || name.length() == 0) {
            throw LoggedException.raised(logger, "Name is required");
        }
        if (value == null || value.length() == 0) {
            throw LoggedException.raised(logger, "Value is required");
        }
    }

    /**
     * @return Returns the Cobol name.
     */
    public String getCobolName() {
        return cobolName;
    }

    /**
     * @param aCobolName The cobolName to set.
     */
    public void setCobolName(String aCobolName) {
        cobolName = aCobolName;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param aName The name to set.
     */
    public void setName(String aName) {
        name = aName;
    }

    /**
     * @return Returns the value.
     */
    public String getValue() {
        return value;
    }

    /**
     * @param aValue The value to set.
     */
    public void setValue(String aValue) {
        value = aValue;
    }

    /**
     * A null cobolName prints as "cobolName=null".
     */
    public String toInfoString() {
        return "name=" + this.getName() + " value=" + this.getValue() + " cobolName=" + this.getCobolName();
    }
}
