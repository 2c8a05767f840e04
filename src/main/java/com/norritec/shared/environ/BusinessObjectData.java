package com.norritec.shared.environ;

/**
 * The key properties of a business object definition (name, package and interface name), held
 * apart from the definition so they can be serialized/deserialized with the ContextLoader
 * mechanism. Subclasses hold the data of their own kind of definition.
 * 
 */
public class BusinessObjectData {

    private String name;

    private String packageName;

    private String interfaceName;

    /**
     * Recreates the definition this data belongs to. Plain data gives a ComponentDefinition that
     * shares this data object; subclasses give their own kind of definition.
     */
    public BusinessObjectDefinition createBusinessObjectDefinition() {
        return new ComponentDefinition(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String aPackageName) {
        packageName = aPackageName;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String anInterfaceName) {
        interfaceName = anInterfaceName;
    }
}
