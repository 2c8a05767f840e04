/*
 * A named group of content inside a parent definition, built from a FieldGroupAnnotation. It does
 * not keep lists of its own: getLists delegates to the parent.
 */
package com.norritec.shared.environ;

import com.norritec.shared.annotations.FieldGroupAnnotation;

import java.util.List;

public class GroupDefinition extends ContentContainingDefinition implements DefinitionVisitee {
  private String name;

  private ContentContainingDefinition parent;

  /**
   * sets the data in the definition from an existing annotation.
   * 
   * @param annotation
   */
  public void setData(FieldGroupAnnotation annotation, ContentContainingDefinition theParent) {
    this.parent = theParent;
    this.name = annotation.getName();
    privateCreateContents(annotation);
  }

  public String getName() {
    return name;
  }

  public void acceptVisitor(DefinitionVisitor visitor) {
    visitor.visitGroup(this);
  }

  @Override
  public List<ListDefinition> getLists() {
    // setData must run first, because the parent stays null until then.
    return parent.getLists();
  }
}
