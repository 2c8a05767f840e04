/*
 * Holds a field's name and an optional override name, both copied from a DataFieldAnnotation. It
 * takes part in visitor traversal by passing itself to visitField.
 */
package com.norritec.shared.environ;

import com.norritec.shared.annotations.DataFieldAnnotation;

import org.apache.commons.lang.builder.ToStringBuilder;

public class FieldDefinition implements DefinitionVisitee {
  private String name;

  private String overrideFieldName;

  /**
   * takes the data from an annotation and fills out the definition.
   * 
   * @param annotation
   */
  public void setData(DataFieldAnnotation annotation) {
    // Each call overwrites both values, including setting the override back to null when the
    // annotation has none.
    this.name = annotation.getName();
    this.overrideFieldName = annotation.getOverrideFieldName();
  }

  public String getName() {
    return name;
  }

  public String getOverrideFieldName() {
    // Without an override the plain name is returned, so callers need no null check unless the
    // name is also null.
    return overrideFieldName != null ? overrideFieldName : name;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }

  public void acceptVisitor(DefinitionVisitor visitor) {
    visitor.visitField(this);
  }
}
