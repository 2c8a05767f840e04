package com.norritec.shared.environ;

/**
 * Visits the entries of a definition's content, one method per kind of entry. Implemented by the
 * users of the definitions, e.g. code generators walking getContents().
 */
public interface DefinitionVisitor {

  public void visitField(FieldDefinition field);

  public void visitRow(RowDefinition row);

  public void visitGroup(GroupDefinition group);

  public void visitListDefinition(ListDefinition list);
}
