package com.norritec.shared.annotations;

/**
 * This class represents a data element child that is a grouping of related fields, field
 * collections (lists) and field groups.
 * 
 */
public class FieldGroupAnnotation extends StructuredContentAnnotation implements DataElementChild {


    private String name;

    /**
     * This defaults to false.
     */
    private boolean isBesideOwningList = false;

    public boolean isBesideOwningList() {
        return isBesideOwningList;
    }
 
    public void setBesideOwningList(boolean inList) {
        this.isBesideOwningList = inList;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }
    
    /**
     * @see com.norritec.shared.annotations.DataElementChild#isRow()
     */
    public boolean isRow() {
        return false;
    }

    /**
     * @see com.norritec.shared.annotations.DataElementChild#isField()
     */
    public boolean isField() {
        return false;
    }

    /**
     * @see com.norritec.shared.annotations.DataElementChild#isList()
     */
    public boolean isList() {
        return false;
    }

    /**
     * @see com.norritec.shared.annotations.DataElementChild#isGroup()
     */
    public boolean isGroup() {
        // Only isGroup returns true for this child type.
        return true;
    }

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        
    }

    public String[] getPropertyOrder() {
        // "besideOwningList" is the bean property name taken from isBesideOwningList and
        // setBesideOwningList, not the field name.
        return new String[] {"name", "besideOwningList"};
    }

    public String toInfoString() {
        return "name=" + this.getName() + " isBesideOwningList=" + this.isBesideOwningList();
    }
}
