package com.norritec.shared.environ;

import com.norritec.shared.annotations.LimitedLookupCodeDescriptionQueryAnnotation;

public class LimitedLookupCodeDescriptionQueryDefinition extends CodeDescriptionQueryDefinition {
  private String lookupClassName;

  @Override
  public String getQualifiedBaseClass() {
    StringBuilder builder = new StringBuilder(
        "com.norritec.base.api.service.LimitedLookupCodeDescriptionQuery");
    // With no lookup class the raw type is returned; lookup class "x.Y" gives
    // "com.norritec.base.api.service.LimitedLookupCodeDescriptionQuery<x.Y>".
    if (lookupClassName != null) {
      builder.append("<");
      builder.append(lookupClassName);
      builder.append(">");
    }
    return builder.toString();
  }

  /**
   * sets the interface to use for the lookup values of the limited lookup query. This will be used
   * to append a generic parameter type.
   * 
   * @param qualifiedClassName
   *            the name of the interface.
   */
  public void setLookupClass(String qualifiedClassName) {
    this.lookupClassName = qualifiedClassName;
  }

  /**
   * returns the name of the field that this query is for.
   * 
   * @return the name of the field
   */
  public String getFieldName() {
    // The annotation must be a LimitedLookupCodeDescriptionQueryAnnotation, or the cast throws
    // ClassCastException.
    return ((LimitedLookupCodeDescriptionQueryAnnotation) getAnnotation()).getFieldName();
  }

  // Overridden from super.
  @Override
  public boolean isLimitedLookup() {
    return true;
  }
}
