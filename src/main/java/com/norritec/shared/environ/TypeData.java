package com.norritec.shared.environ;

/**
 * The type of a method's return value, parameter or thrown exception.
 * 
 */
public class TypeData {

    private final String qualifiedType;

    /**
     * For deserialization only.
     */
    @SuppressWarnings("unused")
    private TypeData() {
        qualifiedType = null;
    }

    public TypeData(String theQualifiedType) {
        qualifiedType = theQualifiedType;
    }

    /**
     * The type as written in source, e.g. "java.lang.String", "int" or a template parameter such
     * as "T".
     */
    public String getQualifiedType() {
        return qualifiedType;
    }
}
