package com.norritec.shared.annotations;

/**
 * Base class of annotations that hold an ordered content of fields, rows, list references and
 * field groups.
 * 
 */
public abstract class StructuredContentAnnotation implements Annotation {

    /**
     * This is null by default, so callers must handle null.
     */
    private DataElementChild[] contents;

    /**
     * @return Returns the contents, in annotation order.
     */
    public DataElementChild[] getContents() {
        return contents;
    }

    /**
     * @param theContents
     *            The contents to set.
     */
    public void setContents(DataElementChild[] theContents) {
        contents = theContents;
    }
}
