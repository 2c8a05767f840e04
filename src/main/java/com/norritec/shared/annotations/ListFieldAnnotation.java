package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * This is a data element child that stands for a list. Of the four type checks, only isList
 * returns true.
 */
public class ListFieldAnnotation implements DataElementChild {
    private static Logger logger = LoggerFactory.getLogger(ListFieldAnnotation.class);

    private String _name;

    private String _owner;

    private String _property;

    /**
     * Creates an empty list field.
     */
    public ListFieldAnnotation() {
    }

    /**
     * Creates a new list field name.
     * 
     * @param listName
     *            either the name of the list field or the name of the field containing list
     */
    public ListFieldAnnotation(String listName) {
        _name = listName;
    }

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        // Null and empty names are rejected; a name of only spaces passes.
        if (_name == null || _name.length() == 0) {
            throw LoggedException.raised(logger, "List name is required");
        }
        // A property needs an owner, but an owner alone is allowed. For example, owner null with
        // property "x" throws, while owner "p" with property null passes.
        if (_property != null && _owner == null) {
            throw LoggedException.raised(logger, "Owner is required if property is specified. (List "
                    + this.getName() + " specified property = " + this.getProperty() + ")");
        }

    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    /**
     * @see com.norritec.shared.annotations.DataElementChild#isList()
     */
    public boolean isList() {
        return true;
    }

    /**
     * @see com.norritec.shared.annotations.DataElementChild#isField()
     */
    public boolean isField() {
        return false;
    }

    /**
     * @see com.norritec.shared.annotations.DataElementChild#isRow()
     */
    public boolean isRow() {
        return false;
    }

    /**
     * Gets the name of the parent field.
     * 
     * @return Returns the name of the parent field
     */
    public String getOwner() {
        return _owner;
    }

    /**
     * Sets the name of the parent field.
     * 
     * @param owner
     *            The name of the parent field to set.
     */
    public void setOwner(String owner) {
        _owner = owner;
    }

    /**
     * @see DataElementChild#isGroup()
     */
    public boolean isGroup() {
        return false;
    }

    public String getProperty() {
        return _property;
    }

    public void setProperty(String property) {
        _property = property;
    }

    /**
     * Null owner or property print as "null".
     */
    public String toInfoString() {
        return "name=" + this.getName() + " owner=" + this.getOwner() + " property="
                + this.getProperty();
    }
}
