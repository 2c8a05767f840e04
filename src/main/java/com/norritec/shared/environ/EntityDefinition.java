/*
 * Derives the names of an entity's generated classes from its capitalized name and package, and
 * reads the rest of its state from the EntityData it wraps. The qualified id and language class
 * names come from the data's first business class name. The Hibernate proxy name comes from the
 * extended interface or the package, with the segment before ".domain" removed. Every method that
 * reads the data needs setEntityData to have been called first.
 */
package com.norritec.shared.environ;

import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Encapsulate the various and sundry elements of an entity definition.
 * 
 * 
 */
public class EntityDefinition extends BusinessObjectDefinition {

    /** Hold all the data you might want to know. */
    private EntityData entityData;

    /** If this is an overridden definition - not-null. */
    private EntityDefinition previousDefinition = null;

    /**
     * With a capitalized name of "Account" this gives "Account_Impl"; the other simple names
     * follow the same pattern with "_Per", "_Gen", "_DTO", "_Language" and "_LanguageId".
     */
    @Override
    public final String getImplementationClassName() {
        return getNameCapitalized() + "_Impl";
    }

    /**
     * Until this is called, every method that delegates to entityData throws NullPointerException.
     */
    public void setEntityData(EntityData data) {
        entityData = data;
    }

    public final EntityData getEntityData() {
        return entityData;
    }

    /**
     * Table name for the object.
     */
    public final String getTableName() {
        return entityData.getTableName();
    }

    /**
     * Adds "__" to the implementation class name, so "Account" gives "Account_Impl__".
     */
    public final String getInterceptionSubclassName() {
        return getImplementationClassName() + "__";
    }

    /**
     * The persistent class is the business delegate, for example "Account_Per".
     */
    public final String getPersistentClassName() {
        return getBusinessDelegateClassName();
    }

    public final String getBusinessDelegateClassName() {
        return getNameCapitalized() + "_Per";
    }

    public final String getBusinessInterfaceName() {
        return getNameCapitalized();
    }

    public final String getQualifiedBusinessInterfaceName() {
        return getQualifiedName(getNameCapitalized());
    }

    public final String getGeneratedBaseClassName() {
        return getNameCapitalized() + "_Gen";
    }

    public final String getDTOClassName() {
        return (getNameCapitalized() + "_DTO");
    }

    public final String getQualifiedDTOClassName() {
        return (getQualifiedName(getNameCapitalized() + "_DTO"));
    }

    /**
     * The language class names are null when the entity has no language.
     */
    public final String getLanguageClassName() {
        if (!hasLanguage()) {
            return null;
        }
        return (getNameCapitalized() + "_Language");
    }

    public final String getLanguageIdClassName() {
        if (!hasLanguage()) {
            return null;
        }
        return (getNameCapitalized() + "_LanguageId");
    }

    /**
     * Built from the first business class name, which may have been set explicitly, rather than
     * from getQualifiedName.
     */
    public final String getQualifiedLanguageIdClassName() {
        if (!hasLanguage()) {
            return null;
        }
        return entityData.getQualifiedFirstBusinessClassName() + "_LanguageId";
    }

    public final String getQualifiedLanguageClassName() {
        if (!hasLanguage()) {
            return null;
        }
        return entityData.getQualifiedFirstBusinessClassName() + "_Language";

    }

    /**
     * Returns the same value as getQualifiedLanguageClassName when the entity has a language.
     */
    public final String getQualifiedHibernateLanguageClassName() {
        if (!hasLanguage()) {
            return null;
        }
        return getQualifiedLanguageClassName();
    }

    /**
     * Adds "__" to the proxy name.
     */
    public final String getQualifiedHibernateClassName() {
        return getQualifiedHibernateProxyName() + "__";
    }

    /**
     * When an extended interface is set it takes precedence, with its application segment removed.
     * Otherwise the package, minus that segment, plus the capitalized name is used.
     */
    public final String getQualifiedHibernateProxyName() {
        if (getExtendedInterfaceName() != null) {
            return removeAppFromString(getExtendedInterfaceName());
        }
        return getPackageMinusApplicationName() + "." + getNameCapitalized();
    }

    public final String getQualifiedPersistentClassName() {
        return getQualifiedName(getPersistentClassName());
    }

    public final String getQualifiedInterceptionSubclassName() {
        return getQualifiedName(getInterceptionSubclassName());
    }

    private String getPackageMinusApplicationName() {
        return removeAppFromString(getPackageName());
    }

    private String removeAppFromString(String originalString) {
        // The regular expression replaces the first ".segment.domain" with ".domain", so
        // "com.x.app.domain.foo" becomes "com.x.domain.foo". A string with no such match is
        // returned unchanged.
        return originalString.replaceFirst("\\.[^\\.]*\\.domain", ".domain");
    }

    /**
     * With a first business class of "com.x.domain.Account" this gives "com.x.domain.Account_Id".
     */
    public final String getQualifiedIdClassName() {
        return entityData.getQualifiedFirstBusinessClassName() + "_Id";
    }

    /**
     * Overrides the value that would otherwise be derived in EntityData; the language and id class
     * names follow from it.
     */
    public final void setQualifiedFirstBusinessClassName(String className) {
        entityData.setQualifiedFirstBusinessClassName(className);

    }

    public final String getQualifiedFirstBusinessClassName() {
        return entityData.getQualifiedFirstBusinessClassName();
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public final BusinessObjectData getBusinessObjectData() {
        return entityData;
    }

    public final String getExtendedInterfaceName() {
        return entityData.getExtendedInterfaceName();
    }

    public final boolean isOverridden() {
        return (getExtendedInterfaceName() != null);
    }

    public final Set<String> getCustomizableProperties() {
        return entityData.getCustomizableProperties();
    }

    public final boolean isCobolPersistence() {
        return entityData.isCobolPersistence();
    }

    public final void setCobolPersistence(boolean cobolPersistence) {
        entityData.setCobolPersistence(cobolPersistence);
    }

    public final boolean hasLanguage() {
        return entityData.hasLanguage();
    }

    /**
     * Null unless setPreviousDefinition has been called.
     */
    public EntityDefinition getPreviousDefinition() {
        return previousDefinition;
    }

    public void setPreviousDefinition(EntityDefinition previousDefinition) {
        this.previousDefinition = previousDefinition;
    }

}
