package com.norritec.shared.environ;

import java.util.ArrayList;
import java.util.List;

/**
 * The definition of an MP-Wide COBOL program.
 * This class is responsible for holding information about
 * a COBOL program so that later we can process those data values.
 *
 */

public class CobolProgramDefinition extends ComponentDefinition {

  /**
   * Returns the program name.
   * @return String 
   */
  public String getProgramName() {
    return programName;
  }
  
  /**
   * Add a copybook defintion to a prgram definition.
   * @param definition a CobolCopyDefinition value
   */
  public void addCopybook(CobolCopyDefinition definition) {
    // Kept in insertion order; duplicates are not checked.
    this.copybookDefinitions.add(definition);
  }

  /**
   * Set the setProgramName.
   * @param aProgramName an String value
   */
  public void setProgramName(String aProgramName) {
    programName = aProgramName;
  }
  
  /**
   * Returns the copy book definitions.
   * @return List of CobolCopyDefinition
   */
  public List<CobolCopyDefinition> getCopybookDefinitions() {
    // Returns the backing list, so changes made by callers alter this definition.
    return copybookDefinitions;
  }

  /**
   * Returns the superclass name, the interface name with the gen suffix.
   * @return the superclass name.
   */
  public String getSuperclassName() {
    // For example, interface name "Foo" gives "Foo_Gen".
    return getInterfaceName() + Constants.GEN_SUFFIX;
  }
  
  private List<CobolCopyDefinition> copybookDefinitions = new ArrayList<CobolCopyDefinition>();
  private String programName;
}
