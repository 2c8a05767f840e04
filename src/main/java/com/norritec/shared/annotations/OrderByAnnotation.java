/*
 * Holds one order-by column name and a direction flag; validate accepts any state, including a
 * null name.
 */
package com.norritec.shared.annotations;

/**
 * This class represents an order by field.
 * 
 */
public class OrderByAnnotation implements Annotation {
    private String name;

    /**
     * Defaults to true, so a column sorts ascending unless setAscending(false) is called.
     */
    private boolean isAscending = true;

    public boolean isAscending() {
        return isAscending;
    }

    public void setAscending(boolean shouldAscend) {
        this.isAscending = shouldAscend;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {

    }

    public String[] getPropertyOrder() {
        return new String[] {"name", "ascending"};
    }

    public String toInfoString() {
        return "name=" + this.getName() + " ascending=" + this.isAscending();
    }
}
