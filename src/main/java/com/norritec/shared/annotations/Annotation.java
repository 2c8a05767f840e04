package com.norritec.shared.annotations;

/**
 * Implemented by every javabean that holds meta data annotation information.
 * 
 */
public interface Annotation {

    /**
     * Checks the values held by this annotation and raises an exception when a required value is
     * missing or a value is not allowed.
     */
    void validate();
}
