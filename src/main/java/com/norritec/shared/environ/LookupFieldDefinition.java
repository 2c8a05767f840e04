/*
 * Describes one lookup field and its interface, optionally chained to a preceding definition that
 * it extends. The super-interface, super-class and full interface-name methods follow this chain,
 * and at the root they fall back to "Lookup" and "AbstractRootLookup". The concrete class is the
 * manual implementation class when one is set, otherwise the interface name plus "_Gen".
 */
package com.norritec.shared.environ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LookupFieldDefinition implements Serializable {
  private String fieldName;

  private String interfaceName;

  private String implClassName;

  /**
   * Transient, so Java serialization drops the chain, and after deserialization
   * hasPrecedingDefinition returns false.
   */
  private transient LookupFieldDefinition precedingDefinition;

  public String getFieldName() {
    return fieldName;
  }

  public boolean hasPrecedingDefinition() {
    return precedingDefinition != null;
  }

  public String getInterfaceName() {
    return interfaceName;
  }

  public LookupFieldDefinition getPrecedingDefinition() {
    return precedingDefinition;
  }

  public void setPrecedingDefinition(LookupFieldDefinition aPrecedingDefinition) {
    precedingDefinition = aPrecedingDefinition;
  }

  public void setManualImplementationClassName(String anImplClassName) {
    implClassName = anImplClassName;
  }

  public String getManualImplementationClassName() {
    return implClassName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public void setInterfaceName(String interfaceName) {
    this.interfaceName = interfaceName;
  }

  public String computeSuperInterfaceForNewSubclass() {
    return (precedingDefinition != null) ? precedingDefinition.getInterfaceName() : "Lookup";
  }

  public String computeSuperClassNameForNewSubclass() {
    // Uses the predecessor's concrete class: a predecessor with interface "A" and no
    // implementation class gives "A_Gen".
    return (precedingDefinition != null) ? precedingDefinition.getConcreteClass()
        : "AbstractRootLookup";
  }

  public String getConcreteClass() {
    return (implClassName != null) ? implClassName : getGenClassName();
  }

  private String getGenClassName() {
    return getInterfaceName() + "_Gen";
  }

  /**
   * returns a list of the <code>interfaceName</code> fields for this and its super class
   * definitions. Useful for supporting multiple lookup fields inheritance.
   * 
   * @return the List of interface names.
   */
  public List<String> getAllInterfaceNames() {
    List<String> result;
    if (precedingDefinition != null) {
      // The recursion reaches the root first, so names come out root-first. For a chain Root then
      // Child the result is ["Root", "Child"], and each call builds a new list.
      result = precedingDefinition.getAllInterfaceNames();
    } else {
      result = new ArrayList<String>();
    }
    result.add(interfaceName);
    return result;
  }

  /**
   * returns whether or not an impl class is necessary.
   * 
   * @return the flag
   */
  public boolean isRuntimeDerivable() {
    if (implClassName == null) {
      return true;
    }
    // An implementation class named after the interface plus "_Impl" still counts as derivable:
    // for interface "Foo", "Foo_Impl" gives true and "Custom" gives false.
    return implClassName.equals(getInterfaceName() + "_Impl");
  }
}
