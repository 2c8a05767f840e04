package com.norritec.shared.environ;

import com.norritec.shared.annotations.JavaNameValueAnnotation;
import com.norritec.shared.annotations.MaintenanceExtensionAnnotation;
import com.norritec.shared.common.StringUtilities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MaintenanceExtensionDefinition implements Serializable {
  private String serviceName;

  private String className;

  private Map<String, String> newDefaults = new HashMap<String, String>();

  /**
   * gets the class name for the extensor.
   * 
   * @return the class name
   */
  public String getExtensionClassName() {
    return className;
  }

  /**
   * gets the name of the service containing the extensor.
   * 
   * @return the service name
   */
  public String getServiceName() {
    return serviceName;
  }

  public void setClassName(String aClassName) {
    className = aClassName;
  }

  public void setData(MaintenanceExtensionAnnotation annotation) {
    serviceName = annotation.getServiceName();
    initializeDefaults(annotation.getNewDefaults());
  }

  private void initializeDefaults(JavaNameValueAnnotation[] theDefaultValues) {
    if (theDefaultValues == null) {
      return;
    }

    for (int i = 0; i < theDefaultValues.length; i++) {
      JavaNameValueAnnotation nameValue = theDefaultValues[i];
      String name = nameValue.getName();
      // Capitalizes the first character; an empty name throws StringIndexOutOfBoundsException. A
      // name that is already all upper case is kept as the constant name.
      name = name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
      String value = nameValue.getValue();
      String constantName = name;
      if (!name.toUpperCase(Locale.ENGLISH).equals(name)) {
        constantName = StringUtilities.camelCaseToUppercaseConstant(name);
      }
      // The map is keyed by the default value, so two defaults with the same value keep only the
      // last constant name.
      newDefaults.put(value, constantName);
    }
  }

  /**
   * Gets the package name associated
   * 
   * @return the package name
   */
  public String getPackageName() {
    // The class name must contain a dot, or substring(0, -1) throws.
    return className.substring(0, className.lastIndexOf('.'));
  }

  /**
   * returns the class name without any package qualification.
   * 
   * @return the name
   */
  public String getUnqualifiedClassName() {
    // With no dot the whole name is returned.
    int lastDot = className.lastIndexOf('.');
    return className.substring(lastDot + 1);
  }

  /**
   * Map of default values to their field constant names.
   */
  public Map<String, String> getNewDefaults() {
    // Returns the live map, so changes by the caller change this definition.
    return newDefaults;
  }
}
