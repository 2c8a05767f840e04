package com.norritec.shared.annotations;

/**
 * This class represents one set of search criteria of a search service: the fields a caller
 * searches by.
 * 
 */
public class SearchServiceCriteriaAnnotation implements Annotation {

    /**
     * This is null by default, so callers must handle null.
     */
    private DataFieldAnnotation[] fields;

    /**
     * No checks are made at this level.
     */
    public void validate() {
    }

    public DataFieldAnnotation[] getFields() {
        return fields;
    }

    public void setFields(DataFieldAnnotation[] theFields) {
        fields = theFields;
    }
}
