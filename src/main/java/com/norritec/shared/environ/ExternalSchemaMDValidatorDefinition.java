/*
 * Mutable holder for a validator's class name, namespace URI and package name. Its setters and
 * getters store and return the values with no checks.
 */
package com.norritec.shared.environ;

/**
 * metadata holder for instances of <code>
 * com.norritec.shared.common.ExternalSchemaMDValidator</code>
 * 
 */
public class ExternalSchemaMDValidatorDefinition {
  private String className;

  private String nameSpaceURI;

  private String packageName;

  public void setClassName(String className) {
    this.className = className;
  }

  public void setNameSpaceURI(String nameSpaceURI) {
    this.nameSpaceURI = nameSpaceURI;
  }

  public String getClassName() {
    return className;
  }

  public String getNameSpaceURI() {
    return nameSpaceURI;
  }

  /**
   * The package name is set on its own and is not derived from className.
   */
  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String name) {
    this.packageName = name;
  }
}
