/*
 * Holds the metadata of one soft parameter, copied from a SoftParameterAnnotation by setData, and
 * derives type and class name strings from it. The type keyword drives these strings. "entity"
 * answers from an EntityDefinition given through setEntityDefinition, and "lookup" answers from a
 * qualified interface name given through setQualifiedLookupInterfaceName. Other keywords use a
 * fixed table, with "String" as the fallback. setData fills neither of those two values, so each
 * setter must run before the getters that read it.
 */
package com.norritec.shared.environ;

import com.norritec.shared.annotations.SoftParameterAnnotation;
import com.norritec.shared.common.StringUtilities;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public abstract class SoftParameterDefinition
{
    /**
     * Maps a type keyword to the fully qualified class name that getReturnType returns; keywords
     * absent here, such as "string", fall through to "String".
     */
    private static Map<String, String> returnTypes;
    static
    {
        returnTypes = new HashMap<String, String>();
        returnTypes.put("integer", BigInteger.class.getName());
        returnTypes.put("decimal", "com.ibm.icu.math.BigDecimal");
        returnTypes.put("date", "com.norritec.base.api.datatypes.Date");
        returnTypes.put("dateTime", "com.norritec.base.api.datatypes.DateTime");
        returnTypes.put("time", "com.norritec.base.api.datatypes.Time");
        returnTypes.put("boolean", "com.norritec.base.api.datatypes.Bool");
    }

    private String name;
    private String type;
    private boolean isRequired;
    /**
     * Stored as given to setData; getZeroBasedIndex reads it as one-based, so index 1 gives 0.
     */
    private int index;

    private String entityName;
    /**
     * Transient, so Java serialization drops it; each entity getter below dereferences it and
     * throws NullPointerException until setEntityDefinition has run, including after
     * deserialization.
     */
    private transient EntityDefinition entityDefinition;

    private String qualifiedLookupInterfaceName;
    private String lookupName;

    public boolean isRequired()
    {
        return isRequired;
    }


    public String getEntityName()
    {
        return entityName;
    }

    public int getIndex()
    {
        return index;
    }

    public int getZeroBasedIndex()
    {
        return index - 1;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    /**
     * Leaves entityDefinition and qualifiedLookupInterfaceName untouched, so they keep whatever
     * their setters last stored.
     */
    public void setData(SoftParameterAnnotation annotation, int theIndex)
    {
        this.index = theIndex;
        this.name = annotation.getName();
        this.type = annotation.getType();
        this.isRequired = annotation.isRequired();
        this.entityName = annotation.getEntityName();
        this.lookupName = annotation.getLookupName();
    }
    
    public String getCapitalizedType()
    {
        // The "string" type yields an empty suffix; a null type, as before setData has run, throws
        // NullPointerException here.
        if (type.equals("string"))
        {
            return "";
        }
        return StringUtilities.capitalizeFirst(type);
    }

    public String getCapitalizedName()
    {
        return StringUtilities.capitalizeFirst(StringUtilities.replaceNonAlphaCharsWithUnderscores(name));
    }

    
    public boolean isEntity()
    {
        return getType().equals("entity");
    }

    public boolean isLookup()
    {
        return getType().equals("lookup");
    }


    public void setEntityDefinition(EntityDefinition entityDefinition)
    {
        this.entityDefinition = entityDefinition;
    }

    /**
     * Appends "_Id" to the simple interface name, so "Account" gives "Account_Id", whereas
     * getQualifiedEntityIdClassName asks the definition itself.
     */
    public String getEntityIdClassName()
    {
        // this is clearly a hack, but should work *most* of the time.
        return entityDefinition.getInterfaceName() + "_Id";
    }

    public String getQualifiedEntityIdClassName()
    {
        return entityDefinition.getQualifiedIdClassName();
    }

    public String getQualifiedEntityInterfaceName()
    {
        return entityDefinition.getQualifiedBusinessInterfaceName();
    }

    public String getEntityInterfaceName()
    {
        return entityDefinition.getBusinessInterfaceName();
    }

    public boolean entityInstantiationRequiresCast()
    {
        // True when the first business class's qualified name differs from the qualified business
        // interface name.
        return !entityDefinition.getQualifiedFirstBusinessClassName().equals(getQualifiedEntityInterfaceName());
    }


    public String getReturnType()
    {
        // Checks run in the order entity, lookup, table, fallback; "decimal" returns
        // "com.ibm.icu.math.BigDecimal", while "string" or any unknown keyword returns the simple
        // name "String".
        if (isEntity())
        {
            return getEntityInterfaceName();
        }

        if (isLookup())
        {
            return getLookupInterfaceName();
        }

        String possibleReturnType = returnTypes.get(getType());
        if (possibleReturnType != null)
        {
            return possibleReturnType;
        }

        return "String";
    }

    public String getLookupInterfaceName()
    {
        // Takes the text after the last dot, so "a.b.Foo" gives "Foo"; with no dot lastIndexOf
        // returns -1 and the whole string comes back. It throws NullPointerException if the
        // qualified name was never set.
        return qualifiedLookupInterfaceName.substring(qualifiedLookupInterfaceName.lastIndexOf('.') + 1);
    }

    public String getQualifiedLookupInterfaceName()
    {
        return qualifiedLookupInterfaceName;
    }

    public void setQualifiedLookupInterfaceName(String qualifiedLookupInterfaceName)
    {
        this.qualifiedLookupInterfaceName = qualifiedLookupInterfaceName;
    }


    public String getLookupName()
    {
        return lookupName;
    }
}
