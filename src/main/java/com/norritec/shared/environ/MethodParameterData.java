package com.norritec.shared.environ;

/**
 * The name and type of one method parameter.
 * 
 */
public class MethodParameterData {

    private final String name;

    private final TypeData type;

    /**
     * For deserialization only.
     */
    @SuppressWarnings("unused")
    private MethodParameterData() {
        name = null;
        type = null;
    }

    public MethodParameterData(String theName, TypeData theType) {
        name = theName;
        type = theType;
    }

    public String getName() {
        return name;
    }

    public TypeData getType() {
        return type;
    }
}
