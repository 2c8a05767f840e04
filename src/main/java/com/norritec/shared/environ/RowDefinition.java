/*
 * Holds a matrix or set row's entity and name, read from a row field annotation, plus an index
 * that defaults to 0 until setIndex runs, and passes itself to a definition visitor.
 */
package com.norritec.shared.environ;

import com.norritec.shared.annotations.RowFieldAnnotation;

/**
 * A row within a 'matrix' or 'set'
 * 
 */
public class RowDefinition implements DefinitionVisitee {

    private String entity;

    private String name;

    private int index;

    public void setData(RowFieldAnnotation annotation) {
        this.entity = annotation.getEntity();
        // When the annotation has no name, the entity is used as the name.
        this.name = annotation.getName() != null ? annotation.getName() : entity;
    }

    public String getEntity() {
        return entity;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int theIndex) {
        this.index = theIndex;
    }

    public void acceptVisitor(DefinitionVisitor visitor) {
        visitor.visitRow(this);
    }

}
