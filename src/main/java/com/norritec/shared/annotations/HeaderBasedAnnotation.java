package com.norritec.shared.annotations;

/**
 * Base class of annotations for services that have custom header fields.
 * 
 */
public abstract class HeaderBasedAnnotation implements Annotation {

    /**
     * Each entry is either a field name (String) or a DataFieldAnnotation. This is null by
     * default, so callers must handle null.
     */
    private Object[] headerFields;

    /**
     * @return Returns the header fields.
     */
    public Object[] getHeaderFields() {
        return headerFields;
    }

    /**
     * @param theHeaderFields
     *            The header fields to set, each a field name or a DataFieldAnnotation.
     */
    public void setHeaderFields(Object[] theHeaderFields) {
        headerFields = theHeaderFields;
    }
}
