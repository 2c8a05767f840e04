package com.norritec.shared.environ;

import com.norritec.shared.annotations.DataElementAnnotation;
import com.norritec.shared.annotations.DataElementChild;
import com.norritec.shared.annotations.FieldGroupAnnotation;
import com.norritec.shared.annotations.ListAnnotation;
import com.norritec.shared.annotations.ListFieldAnnotation;
import com.norritec.shared.annotations.StructuredContentAnnotation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The body of a page maintenance or of a list: fields, rows, groups and the lists they name.
 *
 */
public class DataElementDefinition extends ContentContainingDefinition {

  /**
   * The lists named by this element's content and its groups, in the order of the list
   * annotations they come from.
   */
  private List<ListDefinition> lists = new ArrayList<ListDefinition>();

  /**
   * Builds the lists that the content and its groups name from the given list annotations, then
   * the content itself, which looks each named list up in getLists. Only the named lists are
   * built, so a list whose body names other lists builds just those in turn.
   * 
   * @param annotation the data element
   * @param listAnnotations every list the element may name; may be null
   */
  public void setData(DataElementAnnotation annotation, ListAnnotation[] listAnnotations) {
    Set<String> listNames = new HashSet<String>();
    collectListNames(annotation, listNames);
    lists = new ArrayList<ListDefinition>();
    if (listAnnotations != null) {
      for (ListAnnotation each : listAnnotations) {
        if (listNames.contains(each.getName())) {
          ListDefinition listDef = new ListDefinition();
          listDef.setData(each, listAnnotations);
          lists.add(listDef);
        }
      }
    }
    privateCreateContents(annotation);
  }

  /**
   * Adds the names of the list references in the content, descending into groups.
   */
  private static void collectListNames(StructuredContentAnnotation content, Set<String> listNames) {
    if (content.getContents() == null) {
      return;
    }
    for (DataElementChild each : content.getContents()) {
      if (each.isList()) {
        listNames.add(((ListFieldAnnotation) each).getName());
      } else if (each.isGroup()) {
        collectListNames((FieldGroupAnnotation) each, listNames);
      }
    }
  }

  @Override
  public List<ListDefinition> getLists() {
    return lists;
  }
}
