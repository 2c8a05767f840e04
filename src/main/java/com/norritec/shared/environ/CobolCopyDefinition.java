package com.norritec.shared.environ;

import java.util.ArrayList;
import java.util.List;

public class CobolCopyDefinition extends ComponentDefinition {

  /**
   * The index to start searching within a copybook name for the subsystem (and so will be the index
   * where the short cobol copybook name begins).
   */
  private static final int INDEX_OF_SUBSYSTEM_IN_NAME = 3;

  private String copyName;
  private boolean isListHeader;
  private String listName;
  private String collectionCopybook;
  private List<CobolFieldDefinition> fieldDefinitions = new ArrayList<CobolFieldDefinition>();

  /**
   * Returns CopybookName.
   *
   * @return CopybookName
   */
  public String getCopyName() {
    return copyName;
  }

  /**
   * Returns CopybookName.
   *
   * @return CopybookName
   */
  public String getCopybookName() {
    return copyName;
  }

  /**
   * Return a shorter form of the copybook name with only an abbreviated subsystem.
   *
   * @return The shortened copybook name.
   */
  public String getShortCopybookName() {
    // copyName must be at least three characters long, or substring throws. For example, "ABCDEF"
    // gives "DEF", and a three-character name gives "".
    return copyName.substring(INDEX_OF_SUBSYSTEM_IN_NAME);
  }

  /**
   * This will be the name of the generated class wrapping the copybook.
   *
   * @return The class name for the wrapper of a copybook.
   */
  public String getClassName() {
    // For example, copyName "XYZ" gives "CobolCopybookXYZ", and a null copyName gives
    // "CobolCopybooknull".
    return "CobolCopybook" + copyName;
  }

  /**
   * Return the package-qualified name of the class representing this copybook.
   *
   * @return The name of the copybook with class information.
   */
  public String getQualifiedCopybookClassname() {
    return getPackageName() + '.' + getClassName();
  }

  public void addField(CobolFieldDefinition definition) {
    fieldDefinitions.add(definition);
  }

  public void setCopyName(String copyName) {
    this.copyName = copyName;
  }

  public boolean getIsListHeader() {
    return isListHeader;
  }

  public String getListName() {
    return listName;
  }

  public void setListName(String listName) {
    // Setting any list name, even null, marks this as a list header. This setter is the only way
    // isListHeader becomes true.
    isListHeader = true;
    this.listName = listName;
  }

  public String getCollectionCopybook() {
    return collectionCopybook;
  }

  public void setCollectionCopybook(String ccb) {
    this.collectionCopybook = ccb;
  }

  public List<CobolFieldDefinition> getFieldDefinitions() {
    // Returns the internal list itself, so additions made through it have the same effect as
    // addField.
    return fieldDefinitions;
  }

  public String getSuperclassName() {
    // The superclass name is the interface name with "_Gen" appended.
    return getInterfaceName() + Constants.GEN_SUFFIX;
  }
}
