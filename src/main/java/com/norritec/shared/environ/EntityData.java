/*
 * Holds the stored data of an entity: table name, extended interface, COBOL persistence flag,
 * extra copybook field lists, child collections, customizable properties and a language flag.
 * createBusinessObjectDefinition wraps this instance in a new EntityDefinition, which reads most
 * of its values from here. The qualified first business class name is derived lazily from the
 * package and name unless it is set explicitly.
 */
package com.norritec.shared.environ;

import com.norritec.shared.annotations.ChildAnnotation;
import com.norritec.shared.common.StringUtilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Represent the key properties of an EntityDefinition, held apart so they can be serialized/deserialized with the
 * ContextLoader mechanism.
 * 
 */
public class EntityData extends BusinessObjectData {

    /** Extended interface name. For overridden entities. Null indicates not overridden. */
    private String extendedInterfaceName;

    private String tableName;

    /**
     * This is the fully qualified name of the first business class. Derived from the package and name when not set.
     */
    private String qualifiedFirstBusinessClassName;

    /**
     * Whether the entity uses cobol persistence.
     */
    private boolean cobolPersistence;

    /**
     * Null until its setter is called; the list is stored as given. The same holds for
     * extraRCopybookFields.
     */
    private List<String> extraTCopybookFields;

    private List<String> extraRCopybookFields;

    /**
     * Null until setChildCollections is called.
     */
    private List<ChildAnnotation> childCollections;
    /** Acceptable [customizable] properties. */
    private Set<String> customizableProperties = Collections.emptySet();

    private boolean hasLanguage;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String aTableName) {
        tableName = aTableName;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public BusinessObjectDefinition createBusinessObjectDefinition() {
        // The new definition shares this instance rather than a copy, so a change made through
        // either one is seen by both.
        EntityDefinition defn = new EntityDefinition();
        defn.setEntityData(this);
        return defn;
    }

    /** Set the extended interface name, if we have one. */
    public void setExtendedInterfaceName(String anInterfaceName) {
        extendedInterfaceName = anInterfaceName;
    }

    public String getExtendedInterfaceName() {
        return extendedInterfaceName;
    }

    /**
     * True exactly when an extended interface name has been set.
     */
    public boolean isOverridden() {
        return (extendedInterfaceName != null);
    }

    public List<ChildAnnotation> getChildCollections() {
        return childCollections;
    }

    public void setChildCollections(ChildAnnotation[] collections) {
        // Arrays.asList returns a fixed-size list backed by the array. Adding or removing throws
        // UnsupportedOperationException, later writes to the array show through, and a null array
        // throws NullPointerException.
        childCollections = Arrays.asList(collections);
    }

    public String getQualifiedFirstBusinessClassName() {
        // Derived once and cached: the package name, a dot, then the name passed through
        // StringUtilities.capitalizeFirst. Later changes to the package or name are not reflected.
        // Setting the value to null with the setter makes it derive again on the next call.
        if (qualifiedFirstBusinessClassName == null) {
            qualifiedFirstBusinessClassName =
                    getPackageName() + "." + StringUtilities.capitalizeFirst(getName());
        }
        return qualifiedFirstBusinessClassName;
    }

    /**
     * Replaces the default immutable empty set. The set is stored as given, so passing null makes
     * the getter return null.
     */
    public void setCustomizableProperties(Set<String> theCustomizableProperties) {
        customizableProperties = theCustomizableProperties;
    }

    public Set<String> getCustomizableProperties() {
        return customizableProperties;
    }

    public boolean isCobolPersistence() {
        return cobolPersistence;
    }

    public void setCobolPersistence(boolean cobolPersistence) {
        this.cobolPersistence = cobolPersistence;
    }

    public void setHasLanguage(boolean hasLanguage) {
        this.hasLanguage = hasLanguage;
    }

    public boolean hasLanguage() {
        return hasLanguage;
    }

    public List<String> getExtraRCopybookFields() {
        return extraRCopybookFields;
    }

    public void setExtraRCopybookFields(List<String> extraRCopybookFields) {
        this.extraRCopybookFields = extraRCopybookFields;
    }

    public List<String> getExtraTCopybookFields() {
        return extraTCopybookFields;
    }

    public void setExtraTCopybookFields(List<String> extraTCopybookFields) {
        this.extraTCopybookFields = extraTCopybookFields;
    }

    public void setQualifiedFirstBusinessClassName(String className) {
        this.qualifiedFirstBusinessClassName = className;

    }
}
