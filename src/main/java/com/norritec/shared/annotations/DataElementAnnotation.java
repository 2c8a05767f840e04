package com.norritec.shared.annotations;

/**
 * This class holds data element meta data information found in Java Annotations.
 * 
 */
public class DataElementAnnotation extends StructuredContentAnnotation {

   
    /**
     * No checks are made at this level.
     */
    public void validate() {
    }
}
