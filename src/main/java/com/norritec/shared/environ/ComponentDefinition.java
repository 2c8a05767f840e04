package com.norritec.shared.environ;

/**
 * A business object described by its plain data only (name, package and interface name). The
 * COBOL and algorithm definitions build on it; registered as a business object, a component is
 * recreated from its data as a plain ComponentDefinition.
 * 
 */
public class ComponentDefinition extends BusinessObjectDefinition {

    private BusinessObjectData data;

    public ComponentDefinition() {
        this(new BusinessObjectData());
    }

    /**
     * A definition that shares the given data object.
     */
    public ComponentDefinition(BusinessObjectData theData) {
        data = theData;
    }

    @Override
    public BusinessObjectData getBusinessObjectData() {
        return data;
    }

    /**
     * The capitalized name plus "_Impl", e.g. "Foo_Impl".
     */
    @Override
    public String getImplementationClassName() {
        return getNameCapitalized() + Constants.IMPL_SUFFIX;
    }
}
