package com.norritec.shared.environ;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Contains a COBOL field definition.
 */
public class CobolFieldDefinition extends ComponentDefinition {
  
  /**
   * These values are matched by ValuesBasedOnJavaType. JAVA_TYPE_COPYBOOK is matched as a prefix;
   * the others must be equal.
   */
  public static final String JAVA_TYPE_BYTE = "byte";
  public static final String JAVA_TYPE_STRING = "String";
  public static final String JAVA_TYPE_BIG_INTEGER = "BigInteger";
  public static final String JAVA_TYPE_BIG_DECIMAL = "BigDecimal";
  public static final String JAVA_TYPE_BOOL = "Bool";
  public static final String JAVA_TYPE_DATE = "Date";
  public static final String JAVA_TYPE_DATE_TIME = "DateTime";
  public static final String JAVA_TYPE_COPYBOOK = "CobolCopybook";
  public static final String JAVA_TYPE_COBOL_ARRAY = "CobolArray";
  public static final String JAVA_TYPE_COBOL_GROUP = "CobolGroup";
  public static final String JAVA_TYPE_TIME = "Time";
  public static final String JAVA_TYPE_POINTER = "CobolPointer";
  
  /**
   * Logger for this class.
   */
  private static Logger logger = LoggerFactory.getLogger(CobolFieldDefinition.class);
  
  /**
   * Default for name, javaType and occursString, so the equals calls in ValuesBasedOnJavaType work
   * before any setter runs.
   */
  private final static String EMPTY = "";
  
  /**
   * Contructor.
   */
  public CobolFieldDefinition() {
  }
  /**
   * Returns the field name.
   * @return String 
   */
  @Override
  public String getName() {
    return name;
  }
  
  /**
   * Returns the length.
   * @return String 
   */
  public String getLength() {
    // A blank or null length reads as "0". toString prints the raw field instead, so an unset
    // length shows as null there.
    return StringUtilities.isBlankOrNull(length) ? "0" : length;
  }
    
  /**
   * Returns the generated java package.
   * @return String
   */
  public String getPackage() {
    return getPackageName();
  }
  
  /**
   * Returns the number of decimals to the right of the decimal point 
   * that the COBOL elememt may have.
   * @return String 
   */
  public String getDecimals() {
    return (StringUtilities.isBlankOrNull(decimals)) ? "0" : decimals;
  }
  
  /**
   * Returns a COBOL field type that represents this definition.
   * @return String 
   */
  public String getCobolFieldType() {
    // A new ValuesBasedOnJavaType is built on every call. It throws for an unrecognised javaType,
    // and for SPL_HIGH_VALUE or SPL_LOW_VALUE it rewrites javaType to "byte".
    return (new ValuesBasedOnJavaType()).getCobolFieldType();
  }
  
  /**
   * Returns the Java elememt type that represents this COBOL field definition.
   * @return String
   */
  public String getJavaType() {
    return javaType;
  } 
  
  /**
   * Returns the OccursString
   * @return String 
   */
  public String getOccursString() {
    return occursString;
  }
  
  /**
   * Returns the COBOL field get method.
   * @return String
   * @exception RuntimeException Unknown java datatype.
   */
  public String getGetMethod() {
    // Same lookup as getCobolFieldType, with the same exception and the same side effect on
    // javaType.
    return (new ValuesBasedOnJavaType()).getGetMethod();
  }
  
  /**
   * Adds a child field definition that is part of this group of fields.
   * @param childDefinition is the child field definition to be added as part of the group.
   */
  public void addGroupedField(CobolFieldDefinition childDefinition) {
    groupedFields.add(childDefinition);
    // Sets the back-reference used by getQualifiedJavaType. If the same child is added to two
    // groups, parent points at the last one.
    childDefinition.parent = this;
  }
  
  /**
   * Returns a List of any grouped field definitions in the COBOL
   * @return List of Cobol field definitions that are grouped in under this element
   */
  public List<CobolFieldDefinition> getGroupedFields() {
    // Read-only view. getModifiableGroupedFields exposes the backing list, and fields added
    // through it get no parent.
    return Collections.unmodifiableList(groupedFields);
  }
  
  /**
   * Returns if this field is a decimal field.
   * @return boolean
   */
  public boolean getIsDecimal() {
    // Blank, null or "0" decimals all count as non-decimal.
    return !(StringUtilities.isBlankOrNull(decimals) || decimals.equals("0"));
  }
  
  /**
   * Returns if this field is a COBOL array.
   * @return boolean
   */
  public boolean getIsOccurs() {
    return isOccurs;
  }
  
  /**
   * Returns if this field is a copybook. A copybook is a reference 
   * to another COBOL copybook or a complex COBOL field type.
   * @return boolean
   */
  public boolean getIsCopybook() {
    return isCopybook;
  }
  
  /**
   * Returns if the copybook definition should be ignored.
   * @return boolean
   */
  public boolean getIgnoreDef() {
    return this.ignoreDef;
  }
  
  /**
   * Sets if the copybook definition should be ignored.
   * @param sw boolean variable
   */
  public void setIgnoreDef(boolean sw) {
    this.ignoreDef = sw;
  }

  /**
   * Sets the number of decimals to the right of the decimal point 
   * that the COBOL elememt may contain.
   * @param aDecimals an <code>String</code> value
   */
  public void setDecimals(String aDecimals) {
    // Null is kept as null, so getDecimals reports "0" and getIsDecimal is false.
    decimals = (aDecimals == null) ? null : StringUtilities.leftTrim(aDecimals.trim(), '0');
  }
  
  /**
   * Sets if this field is a copybook.
   * @param isACopybook boolean if this is a copybook field
   */
  public void setCopybook(boolean isACopybook) {
    isCopybook = isACopybook;
  }
  
  /**
   * Sets if this field is a COBOL array.
   * @param isAnOccurs boolean if this is an array field
   */
  public void setOccurs(boolean isAnOccurs) {
    isOccurs = isAnOccurs;
  }

  /**
   * Sets the Java type that represents this COBOL field definition.
   * @param javaType a java type
   */
  public void setJavaType(String javaType) {
    this.javaType = javaType;
  }

  /**
   * Sets the length.
   * @param aLength an <code>String</code> value
   */
  public void setLength(String aLength) {
    // Null is kept as null, so getLength reports "0".
    length = (aLength == null) ? null : StringUtilities.leftTrim(aLength.trim(), '0');    
  }

  /**
   * Sets the occurs string.
   * @param occurs an occurs string
   */
  public void setOccursString(String occurs) {
    occursString = occurs;
  }
  
  /**
   * Get the Redefine flag.
   * 
   * @return the Redefine flag.
   */
  public boolean getIsRedefine() {
    return isRedefine;
  }

  public void setRedefine(boolean isARedefine) {
    isRedefine = isARedefine;
  }

  /**
   * Get the Group flag.
   * 
   * @return the Group flag.
   */
  public boolean getIsGroup() {
    return isGroup;
  }

  public void setGroup(boolean isAGroup) {
    isGroup = isAGroup;
  }
  
  @Override
  public void setName(String name) {
    this.name = name;
  }
  
  @Override
  /**
   * Returns a string representing the CobolFieldDefinition.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    appendToBuffer(sb, 0);
    return sb.toString();
  }
  
  /**
   * Pretty print field definitions to a StringBuilder
   */
  private void appendToBuffer(StringBuilder sb, int level) {
    tab(sb, level);
    sb.append("CobolFieldDefinition (name= '");
    sb.append(name); 
    sb.append("' ");
    // Group and occurs entries list their children instead of a length.
    if (!isGroup && !isOccurs) {
      sb.append("length = ");
      sb.append(length);
      sb.append(" ");
    }
    if (StringUtilities.notEmptyOrBlank(decimals)) {
      sb.append("decimals = ");
      sb.append(decimals);
      sb.append(" ");
    }
    if (isCopybook) {
      sb.append("isCopybook ");
    }
    if (isGroup) {
      sb.append("isGroup ");
    }
    if (isOccurs) {
      sb.append("isOccurs ");
      sb.append(occursString);
      sb.append(" ");
    }
    if (isRedefine) {
      sb.append("isRedefine ");
    }
    if (javaType != null) {
      sb.append("JavaType = ");
      sb.append(javaType);
      sb.append(" ");
    }
    // Recurses one level per nesting, indented two spaces per level. Each child's closing ")"
    // comes before the parent's.
    if (isGroup || isOccurs) {
      sb.append("Grouped Fields:\n");
      
      Iterator iter = groupedFields.iterator();
      while (iter.hasNext()) {
        CobolFieldDefinition groupField = (CobolFieldDefinition) iter.next();
        groupField.appendToBuffer(sb, level+1);
      }
    }
    sb.append(")");
    
  }
  private void tab(StringBuilder sb, int level) {
    for (int i = 0; i < level; i++) {
      sb.append("  ");
    }
  }
  
  /**
   * An inner class that helps figure out the values that are
   * based on the Java type.
   */
  private final class ValuesBasedOnJavaType {
    private final String getMethod;
    private final String cobolFieldType;
    private final static String COBOLFIELD_BYTE = "CobolByteField";
    private final static String GETMETHOD_BYTE = "getByteFieldValue";
    private final static String COBOLFIELD_BOOL = "CobolBoolField";
    private final static String GETMETHOD_BOOL = "getBoolFieldValue";
    private final static String COBOLFIELD_DATE = "CobolDateField";
    private final static String GETMETHOD_DATE = "getDateFieldValue";
    private final static String COBOLFIELD_TIME = "CobolTimeField";
    private final static String GETMETHOD_TIME = "getTimeFieldValue";
    private final static String COBOLFIELD_DATETIME = "CobolDateTimeField";
    private final static String GETMETHOD_DATETIME = "getDateTimeFieldValue";
    private final static String COBOLFIELD_STRING = "CobolStringField";
    private final static String GETMETHOD_STRING = "getPicXFieldValue";
    private final static String COBOLFIELD_BIGDECIMAL = "CobolDecimalField";
    private final static String GETMETHOD_BIGDECIMAL = "getDecimalFieldValue";
    private final static String COBOLFIELD_BIGINTEGER = "CobolIntegerField";
    private final static String GETMETHOD_BIGINTEGER = "getPic9FieldValue";
    private final static String COBOLFIELD_COPY = "CobolCopybook";
    private final static String GETMETHOD_COPY = "getCobolCopybook";
    private final static String COBOLFIELD_ARRAY = "CobolArray";
    /**
     * Arrays and groups share the same get method and differ only in field type.
     */
    private final static String GETMETHOD_ARRAY = "getCobolField";
    private final static String COBOLFIELD_GROUP = "CobolGroupField";
    private final static String GETMETHOD_GROUP = "getCobolField";
    private final static String GETMETHOD_POINTER = "getPointerValue";
    private final static String COBOLFIELD_POINTER = "CobolPointerField";

    private ValuesBasedOnJavaType() {
      // The name is tested before javaType, so these two names map to byte whatever javaType
      // holds.
      if(name.equals("SPL_HIGH_VALUE") || name.equals("SPL_LOW_VALUE")) {
        getMethod = GETMETHOD_BYTE;
        cobolFieldType = COBOLFIELD_BYTE;
        // These fields are always treated as byte fields.
        javaType = JAVA_TYPE_BYTE;        
      }
      else if (javaType.equals(JAVA_TYPE_STRING)) {
        getMethod = GETMETHOD_STRING;
        cobolFieldType = COBOLFIELD_STRING;
      }
      else if (javaType.equals(JAVA_TYPE_BIG_INTEGER)) {
        getMethod = GETMETHOD_BIGINTEGER;
        cobolFieldType = COBOLFIELD_BIGINTEGER;
      }
      else if (javaType.equals(JAVA_TYPE_BIG_DECIMAL)) {
        getMethod = GETMETHOD_BIGDECIMAL;
        cobolFieldType = COBOLFIELD_BIGDECIMAL;
      }
      else if (javaType.equals(JAVA_TYPE_BOOL)) {
        getMethod = GETMETHOD_BOOL;
        cobolFieldType = COBOLFIELD_BOOL;
      }
      else if (javaType.equals(JAVA_TYPE_DATE)) {
        getMethod = GETMETHOD_DATE;
        cobolFieldType = COBOLFIELD_DATE;
      }
      else if (javaType.equals(JAVA_TYPE_TIME)) {
        getMethod = GETMETHOD_TIME;
        cobolFieldType = COBOLFIELD_TIME;
      }
      else if (javaType.equals(JAVA_TYPE_DATE_TIME)) {
        getMethod = GETMETHOD_DATETIME;
        cobolFieldType = COBOLFIELD_DATETIME;
      }
      else if (javaType.startsWith(JAVA_TYPE_COPYBOOK)) {
        getMethod = GETMETHOD_COPY;
        cobolFieldType = COBOLFIELD_COPY + getName();
      }
      else if (javaType.equals(JAVA_TYPE_COBOL_ARRAY)) {
        getMethod = GETMETHOD_ARRAY;
        cobolFieldType = COBOLFIELD_ARRAY;
      }
      else if (javaType.equals(JAVA_TYPE_COBOL_GROUP)) {
        getMethod = GETMETHOD_GROUP;
        cobolFieldType = COBOLFIELD_GROUP;
      }
      else if (javaType.equals(JAVA_TYPE_POINTER)) {
        getMethod = GETMETHOD_POINTER;
        cobolFieldType = COBOLFIELD_POINTER;
      }
      else {
        // Also reached for the default empty javaType, unless the name is one of the two byte
        // names above.
        throw LoggedException.raised(logger, "Unknown Java field type (" + javaType + ") for field " + name);
      }
    }
    public String getGetMethod() {
      return getMethod;
    }
    public String getCobolFieldType() {
      return cobolFieldType;
    }
  }

  /**
   * Returns the backing list; changes here bypass addGroupedField and do not set parent.
   */
  public List<CobolFieldDefinition> getModifiableGroupedFields() {
    return groupedFields;
  }

	/**
	 * Only one level is qualified, e.g. parent "GRP" and field "FLD" give "GRP.FLD"; grandparents
	 * are not included.
	 */
	public String getQualifiedJavaType() {
		if (parent !=null)
			return parent.getName() +"."+getName();
		return getName();

	}




  private List<CobolFieldDefinition> groupedFields = new ArrayList<CobolFieldDefinition>();
  private CobolFieldDefinition parent;
  private String name = EMPTY;
  /**
   * Left empty, every lookup through ValuesBasedOnJavaType throws.
   */
  private String javaType = EMPTY;
  private String length;
  private String decimals;
  private String occursString = EMPTY;
  private boolean isCopybook;
  private boolean isOccurs;
  private boolean isGroup;
  private boolean isRedefine;  
  private boolean ignoreDef;
  
}
