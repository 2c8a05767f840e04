package com.norritec.shared.environ;

/**
 * A field within the body of a list; content created with the in-list flag set gets these in
 * place of plain field definitions.
 */
public class ListFieldDefinition extends FieldDefinition {
}
