package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * This class holds data field information found in Java Annotations.
 * 
 */
public class DataFieldAnnotation implements DataElementChild {
    private static Logger logger = LoggerFactory.getLogger(DataFieldAnnotation.class);

    private String name;

    private String overrideFieldName;

    /**
     * This leaves name null, so validate() fails until setName is called.
     */
    public DataFieldAnnotation() {
    }

    /**
     * Creates the annotation with a given name.
     * 
     * @param theName
     *            Name of the field represented
     */
    public DataFieldAnnotation(String theName) {
        name = theName;
    }

    /**
     * Returns the name of the field that this field overrides.
     * 
     * @return name of field that this field overrides
     */
    public String getOverrideFieldName() {
        return overrideFieldName;
    }

    /**
     * Sets the name of the field that this field overrides
     * 
     * @param theOverrideFieldName
     *            name of field that this field overrides
     */
    public void setOverrideFieldName(String theOverrideFieldName) {
        // This is optional; validate() does not check it.
        overrideFieldName = theOverrideFieldName;
    }

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        // Null and empty names are rejected, but a name of only spaces passes because nothing is
        // trimmed.
        if (name == null || name.length() == 0) {
            throw LoggedException.raised(logger, "Name is required");
        }
    }

    /**
     * @see com.norritec.shared.annotations.DataElementChild#isField()
     */
    public boolean isField() {
        // Exactly one of isField, isRow, isGroup and isList is true here; only isField is.
        return true;
    }

    /**
     * @see com.norritec.shared.annotations.DataElementChild#isRow()
     */
    public boolean isRow() {
        return false;
    }

    /**
     * @see com.norritec.shared.annotations.DataElementChild#isGroup()
     */
    public boolean isGroup() {
        return false;
    }

    /**
     * @see com.norritec.shared.annotations.DataElementChild#isList()
     */
    public boolean isList() {
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    /**
     * A null name prints as "name=null".
     */
    public String toInfoString() {
        return "name=" + getName();
    }
}
