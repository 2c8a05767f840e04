/*
 * Builds and holds an ordered list of content definitions (fields, rows, lists and groups) made
 * from a structured content annotation, and offers filtered views of that list by type.
 * privateCreateContents resets the list and has an inner helper walk the annotation's children in
 * order, turning each one into a definition. Lists are not built here: they are looked up through
 * the subclass's getLists and then given an owner and a property. The isInList flag must be set
 * before the contents are created, because it decides which field definition type is made.
 */
package com.norritec.shared.environ;

import com.norritec.shared.annotations.DataElementChild;
import com.norritec.shared.annotations.DataFieldAnnotation;
import com.norritec.shared.annotations.FieldGroupAnnotation;
import com.norritec.shared.annotations.ListFieldAnnotation;
import com.norritec.shared.annotations.RowFieldAnnotation;
import com.norritec.shared.annotations.StructuredContentAnnotation;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Definitions that can hold content
 *
 */
public abstract class ContentContainingDefinition implements Serializable {
  private static Logger logger = LoggerFactory.getLogger(ContentContainingDefinition.class);
  
  /**
   * Replaces any earlier contents with a new empty list, so the getters still work when the
   * annotation has no children; until this method runs, contents is null.
   */
  protected void privateCreateContents(StructuredContentAnnotation definition) {
	  contents = new ArrayList<DefinitionVisitee>();
	  if (definition.getContents() != null) {
	    new ContentHelper(this).addContents(definition);
	  }
	}

	public List<DefinitionVisitee> getContents() {
		return contents;
	}

	/**
	 * Convenience method for getting all of the contents and
	 * filtering for RowDefinitions
	 * 
	 */
	public List<RowDefinition> getRows() {
		// Rows keep the order they have in contents, and getFieldNames and getGroups filter the
		// same way.
		List<RowDefinition> list = new ArrayList<RowDefinition>();

		for (DefinitionVisitee item : contents) {
			if (item instanceof RowDefinition) {
				list.add((RowDefinition) item);
			}
		}
		return list;
	}

	/**
	 * Convenience method for getting all of the contents and
	 * filtering for FieldDefinitions
	 * 
	 */
	public List<FieldDefinition> getFieldNames() {
		List<FieldDefinition> list = new ArrayList<FieldDefinition>();

		for (DefinitionVisitee item : contents) {
			if (item instanceof FieldDefinition) {
				list.add((FieldDefinition) item);
			}
		}
		return list;
	}

	/**
	 * Derived classes should be able to decide how to get their list definitions
	 * 
	 */
	public abstract List<ListDefinition> getLists();

	/**
	 * Convenience method for getting all of the contents and
	 * filtering for GroupDefinitions
	 * 
	 */
	public List<GroupDefinition> getGroups() {
		List<GroupDefinition> list = new ArrayList<GroupDefinition>();

		for (DefinitionVisitee item : contents) {
			if (item instanceof GroupDefinition) {
				list.add((GroupDefinition) item);
			}
		}
		return list;
	}

	/**
	 * Convenience method for retrieving a particular list definition
	 */
	public ListDefinition getList(String listName) {
		// Returns the first list whose name matches exactly, or null when none does;
		// addListContent turns that null into an exception.
		for (ListDefinition each : getLists()) {
			if (each.getName().equals(listName)) {
				return each;
			}
		}
		return null;
	}

	/**
	 * Convenience method for retrieving a particular list definition
	 */
	public ListDefinition getList(ServiceListConstant listConstant) {
		return getList(listConstant.getName());
	}

	public void setIsInList(boolean inList) {
		isInList = inList;
	}

	/**
	 * Returns whether or not this content is part of a list definition
	 */
	public boolean isInList() {
		return isInList;
	}

	/**
	 * A new helper is made on each privateCreateContents call, so the first row name and the row
	 * counter start over each time.
	 */
	private class ContentHelper {
		ContentHelper(ContentContainingDefinition theParent) {
			this.parent = theParent;
		}

		private void addContents(StructuredContentAnnotation definition) {
			Iterator i = Arrays.asList(definition.getContents()).iterator();
			while (i.hasNext()) {
				DataElementChild each = (DataElementChild) i.next();
				// Children that are none of field, row, list or group are skipped without error.
				if (each.isField()) {
					DataFieldAnnotation field = (DataFieldAnnotation) each;
					addFieldContent(field);
				} else if (each.isRow()) {
					RowFieldAnnotation row = (RowFieldAnnotation) each;
					addRowContent(row);
				} else if (each.isList()) {
					ListFieldAnnotation listRef = (ListFieldAnnotation) each;
					addListContent(listRef);
				} else if (each.isGroup()) {
					FieldGroupAnnotation group = (FieldGroupAnnotation) each;
					addGroupContent(group);
				}
			}
		}

		private void addGroupContent(FieldGroupAnnotation group) {
			GroupDefinition groupDef = new GroupDefinition();
			groupDef.setData(group, parent);
			ContentContainingDefinition.this.contents.add(groupDef);
		}

		private void addListContent(ListFieldAnnotation listRef) {
			// A list with no explicit owner is owned by the first row added so far: for the
			// children field, row A, list, row B, the list's owner is A, while a list that comes
			// before any row gets a null owner.
			String owner = (listRef.getOwner() != null) ? listRef.getOwner() : firstRowName;
			String property = listRef.getProperty();
			String listName = listRef.getName();
			// Lists come from the subclass's getLists rather than from the annotation; a name with
			// no match stops the whole build with a logged exception.
			ListDefinition listDef = getList(listName);
			if (listDef == null) {
				throw LoggedException.raised(logger, "Could not retrieve list definition for list name: " + listName);
			}
			listDef.setOwner(owner);
			listDef.setProperty(property);
			ContentContainingDefinition.this.contents.add(listDef);
		}

		private void addRowContent(RowFieldAnnotation row) {
			RowDefinition rowDef = new RowDefinition();
			rowDef.setData(row);
			if (firstRowName == null) {
				firstRowName = rowDef.getName();
			}
			// Rows are numbered from zero in the order they appear, so in the example above A gets
			// index 0 and B gets index 1.
			rowDef.setIndex(rowIndex++);
			ContentContainingDefinition.this.contents.add(rowDef);
		}

		private void addFieldContent(DataFieldAnnotation field) {
			FieldDefinition fieldDef;
			// Inside a list, fields become ListFieldDefinition, a FieldDefinition subtype, which
			// is why isInList has to be set before the contents are created.
			if (isInList()) {
				fieldDef = new ListFieldDefinition();
			} else {
				fieldDef = new FieldDefinition();
			}
			fieldDef.setData(field);
			ContentContainingDefinition.this.contents.add(fieldDef);
		}

		private String firstRowName = null;
		private int rowIndex = 0;
		private ContentContainingDefinition parent;
	}

	/* Properties */
	private List<DefinitionVisitee> contents;
	private boolean isInList = false;
}
