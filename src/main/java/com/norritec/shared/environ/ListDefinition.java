package com.norritec.shared.environ;

import com.norritec.shared.annotations.ListAnnotation;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Holds list metadata built from a ListAnnotation, including order-by parsing, generated class
 * names and the service name.
 */
public class ListDefinition extends HeaderBasedDefinition implements DefinitionVisitee,
    ListContainingServiceDefinition {
  private static final int PROGRAM_NAME_LENGTH = 8;

  private static final Logger logger = LoggerFactory.getLogger(ListDefinition.class);

  /** An optional name for services. */
  private String service;

  /** A name reserved for the list. */
  private String name;

  /** A flag to indicate whether the list is to be copied. */
  private boolean copy;

  private String owner;

  /** An optional property name indicating where an existing list is to be found. */
  private String property;

  private List<String> childTables = new ArrayList<String>();

  /** An integer for the size to be created. */
  private int size;

  /** A member associated with the whole list. */
  private DataElementDefinition body;

  /**
   * The name of the program from which this list is queried. This is the key for the
   * table-associated queries.
   */
  private String program;

  private String constantName;

  /**
   * Contains the name of the generated class for the list.
   */
  private String listClassName;

  /**
   * Contains the name of the generated class for the instance of a business entity
   */
  private String instanceClassName;

  /**
   * Contains the name of the class for the business entity associated with the list.
   */
  private String parentClassName;

  /**
   * The name of the entity id class ("fully qualified class name").
   */
  private String instanceIdClassName;

  private String parentEntityName;

  private String instanceEntityName;

  private String dtoClassName;

  private String fromClause;

  private String whereClause;

  // We use a list here so the order by fields will be preserved
  private List<String> orderByFields = new ArrayList<String>();

  private Set<String> descendingOrderBys = new HashSet<String>();

  /**
   * If this list has a list-specific getMore method
   */
  private boolean userGetMore;

  /**
   * sets the data items from annotation information.
   * 
   * @param annotation
   */
  public void setData(ListAnnotation annotation, ListAnnotation[] annotations) {
    this.name = annotation.getName();
    this.service = annotation.getService();
    this.userGetMore = annotation.isUserGetMore();
    // The size comes in as a string; a non-numeric value throws NumberFormatException.
    this.size = Integer.parseInt(annotation.getSize());
    this.copy = annotation.getCopy();
    this.program = annotation.getProgram();
    this.constantName = annotation.getConstantName();
    this.fromClause = annotation.getFromClause();
    this.whereClause = annotation.getWhereClause();
    setChildTables(annotation.getChildTables());
    setOrderByFields(annotation.getOrderBy());
    initializeHeaderFields(annotation);

    body = new DataElementDefinition();
    // The in-list flag is set before setData, so it is already in place while the body is filled.
    body.setIsInList(true);
    body.setData(annotation.getBody(), annotations);
  }

  private void setChildTables(String[] childTablesArray) {
    if (childTablesArray == null) {
      return;
    }

    for (String childTable : childTablesArray) {
      addChildTable(childTable);
    }
  }

  /**
   * Each expression is split on single spaces: the first token is the field, and an optional
   * second token must be exactly lowercase "asc" or "desc", otherwise this raises. For example
   * "t.a desc,t.b" gives fields [t.a, t.b] with t.a descending.
   */
  private void setOrderByFields(String orderByFromAnnotation) {
    if (orderByFromAnnotation == null) {
      return;
    }
    List<String> expressions = getSeparateOrderBys(orderByFromAnnotation);
    for (String rawExpression : expressions) {
      String expression = StringUtilities.leftTrim(rawExpression);
      // Only leading blanks are trimmed; trailing blanks give no extra token because split drops
      // trailing empty strings.
      String[] clause = expression.split(" ");
      String orderByName = clause[0];
      orderByFields.add(orderByName);
      if (clause.length > 1) {
        String order = clause[1];
        if (order.equals("desc")) {
          descendingOrderBys.add(orderByName);
        } else if (order.equals("asc")) {
          // it's the default, so no need to record this
        } else {
          throw LoggedException.raised(logger, "Unexpected order keyword " + order);
        }
      }
    }
  }

  /*
   * Returns a list containing the order by fields split out of a single string. For example,
   * getSeparateOrderBys("t.a,t.b") should return a list containing {"t.a","t.b"}. We could just
   * do a split on a comma, but that would break if one of the order bys looked like: "coalesce(x,
   * y) + z" so we have to scan over the characters and split out fields on commas (outside of
   * parentheses).
   */
  private List<String> getSeparateOrderBys(String orderByFromAnnotation) {
    // Depth counts open parentheses, so a comma splits only at depth 0; "coalesce(x,y),t.b" gives
    // ["coalesce(x,y)", "t.b"]. Entries keep their surrounding blanks.
    List<String> orderBys = new ArrayList<String>();
    int parenCount = 0;
    StringBuilder fieldBuilder = new StringBuilder();
    for (int i = 0; i < orderByFromAnnotation.length(); i++) {
      char character = orderByFromAnnotation.charAt(i);
      if (parenCount == 0 && character == ',') {
        orderBys.add(fieldBuilder.toString());
        fieldBuilder = new StringBuilder();
      } else {
        if (character == '(') {
          parenCount++;
        } else if (character == ')') {
          parenCount--;
        }
        fieldBuilder.append(character);
      }
    }
    // Adds the text after the last comma; an empty input or a trailing comma yields an empty final
    // entry.
    orderBys.add(fieldBuilder.toString());
    return orderBys;
  }

  public List<String> getOrderBy() {
    return orderByFields;
  }

  public boolean isUserGetMore() {
    return userGetMore;
  }

  /**
   * Descending state is kept by field name apart from orderByFields, so a field can be marked even
   * if it is not in the order-by list.
   */
  public void setDescending(String fieldName, boolean descending) {
    if (descending) {
      descendingOrderBys.add(fieldName);
    } else {
      descendingOrderBys.remove(fieldName);
    }
  }

  public boolean isDescending(String fieldName) {
    return descendingOrderBys.contains(fieldName);
  }

  public String getFromClause() {
    return fromClause;
  }

  public String getWhereClause() {
    return whereClause;
  }

  /**
   * returns whether this list should be copied.
   * 
   * @return the flag
   */
  public boolean hasCopy() {
    return copy;
  }

  /**
   * Returns the name of this list
   * 
   * @return the list name
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the data element within this list
   * 
   * @return the data element
   */
  public DataElementDefinition getBody() {
    return body;
  }

  /**
   * returns the property name.
   * 
   * @return the name
   */
  public String getProperty() {
    return property;
  }

  /**
   * sets the property name.
   * 
   * @param theProperty
   *            the name
   */
  public void setProperty(String theProperty) {
    this.property = theProperty;
  }

  /**
   * Returns the size that has been given to the list
   * 
   * @return the size
   */
  public int getSize() {
    return size;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }

  /**
   * Returns the owner of this list
   * 
   * @return the owner
   */
  public String getOwner() {
    return owner;
  }

  /**
   * sets the owner of the list
   * 
   * @param anOwner
   *            the owner
   */
  public void setOwner(String anOwner) {
    owner = anOwner;
  }

  /**
   * gets the program that owns the list (and groups).
   * 
   * @return the name
   */
  public String getProgram() {
    return program;
  }

  public String getConstantName() {
    return constantName;
  }

  public void acceptVisitor(DefinitionVisitor visitor) {
    visitor.visitListDefinition(this);
  }

  /**
   * returns the collection class name.
   * 
   * @return the name
   */
  public String getListClassName() {
    // Initialize the list class name to a default value
    if (listClassName == null) {
      // This getter sets the default on first call; hasSpecificListClassName still reports
      // false for it.
      listClassName = "SimpleEntityList";
    }

    return listClassName;
  }

  /**
   * Sets the class name to use for the list collection class.
   * 
   * @param aClassName
   *            the name
   */
  public void setListClassName(String aClassName) {
    listClassName = aClassName;
  }

  /**
   * gets the class name to use in generics.
   * 
   * @return the name
   */
  public String getInstanceClassName() {
    return instanceClassName;
  }

  /**
   * sets the class to use for generics.
   * 
   * @param aClassName
   *            the name
   */
  public void setInstanceClassName(String aClassName) {
    instanceClassName = aClassName;
  }

  public void setDTOClassName(String qualifiedDTOClassName) {
    dtoClassName = qualifiedDTOClassName;
  }

  public String getDTOClassName() {
    return dtoClassName;
  }

  /**
   * gets the parent class name.
   * 
   * @return the name
   */
  public String getParentClassName() {
    return parentClassName;
  }

  /**
   * sets the name of the parent class (the business object).
   * 
   * @param aClassName
   *            the name
   */
  public void setParentClassName(String aClassName) {
    parentClassName = aClassName;
  }

  public void setInstanceIdClassName(String aClassName) {
    instanceIdClassName = aClassName;
  }

  public String getInstanceIdClassName() {
    return instanceIdClassName;
  }

  /**
   * returns true if the user provides a specific instance class. Meaning, something other than our
   * default "BusinessEntity."
   * 
   * @return the flag
   */
  public boolean hasSpecificInstanceClassName() {
    // matches needs the whole string to match, and the pattern has no regex metacharacters, so it
    // acts like equals here.
    return instanceClassName != null && !instanceClassName.matches("BusinessEntity");
  }

  /**
   * determines whether a specific instance id class name has been set by the user. Meaning,
   * something other than the default "EntityId."
   * 
   * @return the flag
   */
  public boolean hasSpecificInstanceIdClassName() {
    return instanceIdClassName != null && !instanceIdClassName.matches("EntityId");
  }

  /**
   * Returns true if the user provides a specific parent class name. Meaning, something other than
   * our default "BusinessEntity."
   * 
   * @return the flag
   */
  public boolean hasSpecificParentClassName() {
    return parentClassName != null && !parentClassName.matches("BusinessEntity");
  }

  /**
   * indicates whether the user provided the name of the collection class.
   * 
   * @return the flag
   */
  public boolean hasSpecificListClassName() {
    return listClassName != null && !listClassName.matches("SimpleEntityList");
  }

  /**
   * returns true if either the user provided the name of the list or the name of the entity to
   * which it is associated.
   * 
   * @return the flag
   */
  public boolean hasSpecificParentClassNameOrListName() {
    return hasSpecificParentClassName() || hasSpecificListClassName();
  }

  /**
   * returns a beaned instance name.
   * 
   * @return the name
   */
  public String getCapitalizedInstanceName() {
    return StringUtilities.capitalizeFirst(getInstanceEntityName());
  }

  /**
   * returns a beaned parent name.
   * 
   * @return the name
   */
  public String getCapitalizedParentName() {
    return StringUtilities.capitalizeFirst(getParentEntityName());
  }

  public String getInstanceEntityName() {
    return instanceEntityName;
  }

  public void setInstanceEntityName(String anInstanceEntityName) {
    instanceEntityName = anInstanceEntityName;
  }

  public String getParentEntityName() {
    return parentEntityName;
  }

  public void setParentEntityName(String aParentEntityName) {
    parentEntityName = aParentEntityName;
  }

  /**
   * returns the name used for forming service names for the list.
   * 
   * @return the name
   */
  public String getService() {
    // An explicit service wins. A program of 8 or more characters has its third character replaced
    // by "L", so "CIPTABCD" gives "CILTABCD". A shorter program is returned as is, and a null
    // program gives null.
    if (service != null) {
      return service;
    } else if (program != null && program.length() >= PROGRAM_NAME_LENGTH) {
      return program.substring(0, 2) + "L" + program.substring(3);
    }

    return program;
  }

  public Collection<ListDefinition> getAllListsRecursively() {
    // A name-ordered TreeSet: lists with equal names collapse into one entry, and a null name
    // throws in the comparator.
    Collection<ListDefinition> result = new TreeSet<ListDefinition>(getListNameComparator());
    appendListsFrom(getBody(), result);
    return result;
  }

  /**
   * recursively moves through <code>def</code> appending all sub lists to the <code>lists</code>
   * list.
   * 
   * @param def
   * @param lists
   */
  static void appendListsFrom(ContentContainingDefinition def, Collection<ListDefinition> lists) {
    // Walks depth first through each list's body and each group. Groups report their parent's
    // lists, so the same list can be reached more than once and the target collection must
    // tolerate duplicates.
    List<ListDefinition> newLists = def.getLists();
    lists.addAll(newLists);
    for (ListDefinition listDef : newLists) {
      appendListsFrom(listDef.getBody(), lists);
    }
    for (GroupDefinition groupDefinition : def.getGroups()) {
      appendListsFrom(groupDefinition, lists);
    }
  }

  /**
   * returns the name of the support class for list services.
   * 
   * @return the name
   */
  public String getSuperClass() {
    return "com.norritec.base.support.listmaintenance.AbstractListMaintenance";
  }

  /**
   * Returns a comparator that orders list definitions by name.
   * 
   * @return the comparator.
   */
  public static Comparator<ListDefinition> getListNameComparator() {

    Comparator<ListDefinition> listNameComparator = new Comparator<ListDefinition>() {
      /**
       * compares two list definitions by their name
       */
      public int compare(ListDefinition o1, ListDefinition o2) {
        // Both names must be non-null, or this throws NullPointerException.
        return o1.getName().compareTo(o2.getName());

      }
    };
    return listNameComparator;
  }

  /**
   * Returns the list of child tables
   * 
   * @return the child tables
   */
  public List<String> getChildTables() {
    // Returns the live list, so changes by the caller change this definition.
    return childTables;
  }

  /**
   * Adds to the list of child tables
   * 
   * @param childTable
   *            the name of the child table to be added
   */
  public void addChildTable(String childTable) {
    childTables.add(childTable);
  }

}
