/*
 * Wraps a code-description query annotation together with a class name and exposes values read
 * from that annotation, such as the program name and the input filters as field definitions. The
 * annotation must be set before getProgramName or getInputFilters is called, because both read it
 * directly.
 */
package com.norritec.shared.environ;

import com.norritec.shared.annotations.CodeDescriptionQueryAnnotation;
import com.norritec.shared.annotations.DataFieldAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CodeDescriptionQueryDefinition {

  protected CodeDescriptionQueryAnnotation getAnnotation() {
    return annotation;
  }
  
  public void setAnnotation(CodeDescriptionQueryAnnotation anAnnotation) {
    this.annotation = anAnnotation;
  }
  
  public void setClassName(String aClassName) {
    this.className = aClassName;
  }
  
  public String getClassName() {
    return this.className;
  }

  public String getProgramName() {
    return annotation.getProgramName();
  }
  
  /**
   * Builds a fresh list on each call, with one new FieldDefinition per filter annotation in array
   * order; a null filter array gives an immutable empty list instead.
   */
  public List<FieldDefinition> getInputFilters() {
    if (annotation.getInputFilters() == null) return Collections.emptyList();
    List<FieldDefinition> filters = new ArrayList<FieldDefinition>(annotation.getInputFilters().length);
    for (DataFieldAnnotation each: annotation.getInputFilters()) {
      FieldDefinition definition = new FieldDefinition();
      definition.setData(each);
      filters.add(definition);
    }
    return filters;
  }
  
  public String getQualifiedBaseClass() {
    return "com.norritec.base.api.service.CodeDescriptionQuery";
  }
  
  public boolean isLimitedLookup() {
    return false;
  }

  private String className;
  private CodeDescriptionQueryAnnotation annotation;
}
