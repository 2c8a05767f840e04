package com.norritec.shared.environ;

/**
 * An entry of a definition's content (field, row, group or list) that hands itself to a visitor.
 */
public interface DefinitionVisitee {

  /**
   * Calls the visitor's method for this kind of entry.
   */
  public void acceptVisitor(DefinitionVisitor visitor);
}
