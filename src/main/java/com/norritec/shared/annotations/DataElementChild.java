package com.norritec.shared.annotations;

/**
 * An entry in the contents of a data element or field group. Exactly one of the four type checks
 * returns true for each kind of child.
 * 
 */
public interface DataElementChild extends Annotation {

    /**
     * @return true if this child is a data field
     */
    boolean isField();

    /**
     * @return true if this child is a row
     */
    boolean isRow();

    /**
     * @return true if this child refers to a list
     */
    boolean isList();

    /**
     * @return true if this child is a group of fields
     */
    boolean isGroup();
}
