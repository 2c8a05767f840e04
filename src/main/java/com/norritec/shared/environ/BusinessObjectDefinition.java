package com.norritec.shared.environ;

import com.norritec.shared.common.StringUtilities;

import java.util.Objects;

/**
 * Base of the definitions that the ContextManagedObjectSet keeps as business objects. Name,
 * package and interface name live in the business object data, so every getter and setter here
 * reads or writes that data.
 * 
 */
public abstract class BusinessObjectDefinition {

    /**
     * The data that holds this definition's properties and recreates it.
     */
    public abstract BusinessObjectData getBusinessObjectData();

    /**
     * The unqualified name of the class that implements the business object.
     */
    public abstract String getImplementationClassName();

    public String getName() {
        return getBusinessObjectData().getName();
    }

    public void setName(String aName) {
        getBusinessObjectData().setName(aName);
    }

    /**
     * The name with its first letter in upper case, e.g. "account" gives "Account".
     */
    public String getNameCapitalized() {
        return StringUtilities.capitalizeFirst(getName());
    }

    public String getPackageName() {
        return getBusinessObjectData().getPackageName();
    }

    public void setPackageName(String aPackageName) {
        getBusinessObjectData().setPackageName(aPackageName);
    }

    public String getInterfaceName() {
        return getBusinessObjectData().getInterfaceName();
    }

    public void setInterfaceName(String anInterfaceName) {
        getBusinessObjectData().setInterfaceName(anInterfaceName);
    }

    /**
     * Qualifies a class name with this definition's package, e.g. "Foo_DTO" in package "com.x"
     * gives "com.x.Foo_DTO".
     */
    protected String getQualifiedName(String className) {
        return getPackageName() + "." + className;
    }

    /**
     * Definitions of the same kind with the same package and name are equal, so the same
     * business object found in several places collapses to one in a set.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        BusinessObjectDefinition that = (BusinessObjectDefinition) other;
        return Objects.equals(getPackageName(), that.getPackageName()) && Objects.equals(getName(), that.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), getPackageName(), getName());
    }
}
