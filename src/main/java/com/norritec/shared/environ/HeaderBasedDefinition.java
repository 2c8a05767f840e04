/*
 * Abstract base for service definitions that carry a qualified class name and header fields.
 * initializeHeaderFields turns the annotation's header entries, each either a bare String name or
 * a DataFieldAnnotation, into FieldDefinitions. The name helpers split className at its last dot.
 * The key header list starts empty and is returned directly, so callers fill it in place.
 */
package com.norritec.shared.environ;

import com.norritec.shared.annotations.DataFieldAnnotation;
import com.norritec.shared.annotations.HeaderBasedAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class HeaderBasedDefinition implements ServiceDefinition {
  /**
   * Null until initializeHeaderFields runs.
   */
  private List<FieldDefinition> customHeaderFields;

  private List<FieldDefinition> keyHeaderFields = new ArrayList<FieldDefinition>();

  private String className = null;

  /**
   * Gets a list of the definitions for the custom header fields.
   * 
   * @return the list
   */
  public List<FieldDefinition> getCustomHeaderFields() {
    return customHeaderFields;
  }

  /**
   * Sets the qualified class name.
   * 
   * @param aClassName
   *            the class name
   */
  public void setClassName(String aClassName) {
    className = aClassName;
  }

  /**
   * returns the class name without any package qualification.
   * 
   * @return the name
   */
  public String getUnqualifiedClassName() {
    // "a.b.C" gives "C". A name with no dot gives lastIndexOf -1, so the whole name is returned.
    int lastDot = className.lastIndexOf('.');
    return className.substring(lastDot + 1);
  }

  protected void initializeHeaderFields(HeaderBasedAnnotation data) {
    Object[] header = data.getHeaderFields();
    if (header == null || header.length == 0) {
      // The shared empty list is immutable, so adding to it when there are no headers throws.
      customHeaderFields = Collections.emptyList();
      return;
    }
    int max = header.length;
    customHeaderFields = new ArrayList<FieldDefinition>(max);
    for (int i = 0; i < max; i++) {
      Object each = header[i];

      FieldDefinition newDef = new FieldDefinition();
      DataFieldAnnotation fieldAnnotation;
      // A bare String is wrapped in a new annotation that has only its name set.
      if (each instanceof String) {
        fieldAnnotation = new DataFieldAnnotation();
        fieldAnnotation.setName((String) each);
      } else {
        fieldAnnotation = (DataFieldAnnotation) each;
      }
      newDef.setData(fieldAnnotation);
      customHeaderFields.add(newDef);
    }
  }

  public List<FieldDefinition> getKeyHeaderFields() {
    return keyHeaderFields;
  }

  public String getClassName() {
    return className;
  }

  public String getPackageName() {
    // "a.b.C" gives "a.b". A name with no dot makes substring(0, -1) throw
    // StringIndexOutOfBoundsException.
    return className.substring(0, className.lastIndexOf('.'));
  }

}
