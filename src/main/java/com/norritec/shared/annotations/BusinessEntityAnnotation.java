/*
 * Carries table-level metadata for a business entity as a mutable bean: the table name, field and
 * constraint override pairs, key, foreign-key and copybook field lists, child collections, a
 * sequence name and several flags. Setters store values exactly as given, and getters return the
 * stored references, arrays included, without copying them. validate checks that a table name is
 * set and then that neither override array repeats a key, so it belongs after all setters have
 * run. It does not call validate on the nested key-value or child annotations.
 */
package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is a javabean for meta data annotation information.
 */
public class BusinessEntityAnnotation implements Annotation {
    /**
     * Returned by getClusteringParentProperty in place of null.
     */
    private static final String EMPTY = "";
    private static Logger logger = LoggerFactory.getLogger(BusinessEntityAnnotation.class);

    private String tableName;

    /**
     * Starts as an empty array so validateOverrideFieldToPropertyNames loops zero times when no
     * overrides are set; if null is set here instead, that loop throws a NullPointerException.
     */
    private KeyValueAnnotation[] overrideFieldToPropertyNames = new KeyValueAnnotation[0];

    /**
     * Same empty-array default as the field overrides, read by
     * validateOverrideConstraintProperties.
     */
    private KeyValueAnnotation[] overrideConstraintProperties = new KeyValueAnnotation[0];

    private String[] nullableKeyFields = new String[0];

    private ChildAnnotation[] oneToManyCollections = new ChildAnnotation[0];

    private String[] ignoredFKFields = new String[0];

    private String[] truncatedFKFields = new String[0];

    private String clusteringParentProperty;

    private boolean prefixGeneratedKeyWithSystemOwner;

    private String sequenceName;
    
    private String extendedInterfaceName;

    /**
     * Unlike most array fields here, this starts as null, so getExtraInterfaces returns null until
     * a value is set; the two copybook field arrays below also default to null.
     */
    private String[] extraInterfaces = null;

    private boolean mixedCaseId = false;

    private String[] extraTCopybookFields;

    private String[] extraRCopybookFields;

    private boolean cobolPersistence = false;

    public String[] getExtraInterfaces() {
        return extraInterfaces;

    }

    public void setExtraInterfaces(String[] theExtraInterfaces) {
        extraInterfaces = theExtraInterfaces;
    }

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        // Checked first, so the duplicate-override messages built below always name a non-null
        // table.
        if (tableName == null) {
            throw LoggedException.raised(logger, "Table Name is required");

        }

        // Field overrides are checked before constraint overrides, so when both contain duplicates
        // only the field error is reported.
        validateOverrideFieldToPropertyNames();
        validateOverrideConstraintProperties();
    }

    /**
     * Throws an exception if more that one attribute is given for the same field.
     */
    private void validateOverrideFieldToPropertyNames() {
        // Keys are compared with String equality, so matching is exact and case-sensitive; only
        // the field name must be unique, and two different fields may map to the same property.
        Set<String> alreadyOverridenFields = new HashSet<String>();
        for (int i = 0; i < overrideFieldToPropertyNames.length; i++) {
            KeyValueAnnotation override = overrideFieldToPropertyNames[i];
            String fieldName = override.getKey();
            String propertyName = override.getValue();
            // Example: the entries (ACCT_NO, accountNumber) then (ACCT_NO, acctNo) fail on the
            // second, and the message names acctNo, the value of the repeated entry. Unlike a
            // missing table name, this error is a plain RuntimeException rather than one raised
            // through LoggedException.
            if (alreadyOverridenFields.contains(fieldName)) {
                throw new RuntimeException("Duplicate override property '" + propertyName
                        + "' for field " + fieldName + " on table " + tableName);
            }
            alreadyOverridenFields.add(fieldName);
        }
    }

    /**
     * Throws an exception if more that one attribute is given for the same constraint.
     */
    private void validateOverrideConstraintProperties() {
        Set<String> alreadyOverridenFields = new HashSet<String>();
        for (int i = 0; i < overrideConstraintProperties.length; i++) {
            KeyValueAnnotation override = overrideConstraintProperties[i];
            String constraintName = override.getKey();
            String propertyName = override.getValue();
            // Same rule as for fields, keyed by constraint name; the first repeat stops
            // validation.
            if (alreadyOverridenFields.contains(constraintName)) {
                throw new RuntimeException("Duplicate override property '" + propertyName
                        + "' for constraint " + constraintName + " on table " + tableName);
            }
            alreadyOverridenFields.add(constraintName);
        }
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String aTableName) {
        tableName = aTableName;
    }

    /**
     * Returns the stored array itself, so changes made to its elements are what validate later
     * sees.
     */
    public KeyValueAnnotation[] getOverrideFieldToPropertyNames() {
        return overrideFieldToPropertyNames;
    }

    public void setOverrideFieldToPropertyNames(
            KeyValueAnnotation[] theOverrideFieldToPropertyNames) {
        overrideFieldToPropertyNames = theOverrideFieldToPropertyNames;
    }

    public KeyValueAnnotation[] getOverrideConstraintProperties() {
        return overrideConstraintProperties;
    }

    public void setOverrideConstraintProperties(
            KeyValueAnnotation[] theOverrideConstraintProperties) {
        overrideConstraintProperties = theOverrideConstraintProperties;
    }

    public String[] getNullableKeyFields() {
        return nullableKeyFields;
    }

    public void setNullableKeyFields(String[] theNullableKeyFields) {
        nullableKeyFields = theNullableKeyFields;
    }

    public ChildAnnotation[] getOneToManyCollections() {
        return oneToManyCollections;
    }

    public void setOneToManyCollections(ChildAnnotation[] theChildTables) {
        oneToManyCollections = theChildTables;
    }

    public String[] getTruncatedFKFields() {
        return truncatedFKFields;
    }

    public void setTruncatedFKFields(String[] theTruncatedFKFields) {
        truncatedFKFields = theTruncatedFKFields;
    }

    public String[] getIgnoredFKFields() {
        return ignoredFKFields;
    }

    public void setIgnoredFKFields(String[] theIgnoredFKFields) {
        ignoredFKFields = theIgnoredFKFields;
    }

    /**
     * @return the clustering parent property, or an empty string if none is set
     */
    public String getClusteringParentProperty() {
        // Callers get EMPTY rather than null when no property is set, so they can compare or
        // concatenate the result directly; setting null afterwards yields EMPTY again.
        if (clusteringParentProperty == null) {
            return EMPTY;
        }
        return clusteringParentProperty;
    }

    public void setClusteringParentProperty(String propertyName) {
        clusteringParentProperty = propertyName;
    }

    public String getExtendedInterfaceName() {
        return extendedInterfaceName;
    }

    public void setExtendedInterfaceName(String extendedClassName) {
        this.extendedInterfaceName = extendedClassName;
    }

    public boolean isMixedCaseId() {
        return mixedCaseId;
    }

    public void setMixedCaseId(boolean allowMixedCaseId) {
        this.mixedCaseId = allowMixedCaseId;
    }

    public String[] getExtraRCopybookFields() {
        return extraRCopybookFields;
    }

    public void setExtraRCopybookFields(String[] theExtraRCopybookFields) {
        this.extraRCopybookFields = theExtraRCopybookFields;
    }

    public String[] getExtraTCopybookFields() {
        return extraTCopybookFields;
    }

    public void setExtraTCopybookFields(String[] theExtraTCopybookFields) {
        this.extraTCopybookFields = theExtraTCopybookFields;
    }

    public boolean isCobolPersistence() {
        return cobolPersistence;
    }

    public void setCobolPersistence(boolean cobolPersistence) {
        this.cobolPersistence = cobolPersistence;
    }

	public boolean isPrefixGeneratedKeyWithSystemOwner() {
		return prefixGeneratedKeyWithSystemOwner;
	}

	public void setPrefixGeneratedKeyWithSystemOwner(
			boolean prefixGeneratedKeyWithSystemOwner) {
		this.prefixGeneratedKeyWithSystemOwner = prefixGeneratedKeyWithSystemOwner;
	}

	/**
     * @return Name of the database sequence
     */
    public String getSequenceName() {
        return sequenceName;
    }

    /**
     * Set the name of the database sequence
     * @param sequenceName Name of the sequence
     */
    public void setSequenceName(String sequenceName) {
        this.sequenceName = sequenceName;
    }

}
