/*
 * String constants naming the XML tags of the dto info file, grouped by where they appear: Root
 * holds the root element's name and the tags found in it, and Field holds the tags found in the
 * fields element. Private constructors keep the outer class and both nested classes from being
 * instantiated, so callers only read the constants.
 */
package com.norritec.shared.tags;

/**
 * Defines all the xml tags that are generated in the dto info file.
 **/
public final class DtoInfoTags
{
    private DtoInfoTags()
    {
    }
    
    /**
     * Defines the tags found in the root element.
     *
     */
    public static final class Root
    {
        public static final String DTO_ELEMENT = "dtoInfo";
        public static final String ENTITY                    = "entity";
        public static final String SYSTEM_GENERATED_KEY      = "systemGeneratedKey";
        
        private Root()
        {
        }
    }
    
    /**
     * Defines the tags found in the fields element.
     *
     */
    public static final class Field
    {
        public static final String ID_ELEMENT                = "id";
        public static final String FOREIGN_KEY_ELEMENT       = "foreignKey";
        public static final String FK_FIELD_ELEMENT          = "fkField";
        public static final String ID_FIELD_ELEMENT          = "idField";
        /**
         * The T and R container tags differ by a single letter in their text, so writers and
         * readers should both go through these constants rather than string literals.
         */
        public static final String EXTRA_T_COPYBOOK_FIELDS_ELEMENT = "extraTCopyFields";
        public static final String EXTRA_R_COPYBOOK_FIELDS_ELEMENT = "extraRCopyFields";
        public static final String EXTRA_FIELD_ELEMENT = "extraField";
        public static final String VERSION_ELEMENT           = "version";
        public static final String IS_LANGUAGE               = "isLanguage";
        public static final String PROPERTY                  = "property";
        /**
         * Holds the same text as Root.ENTITY, so the tag text alone cannot tell the two apart; the
         * enclosing element decides which one is meant.
         */
        public static final String ENTITY                    = "entity";
        public static final String NAME                      = "name";
        public static final String SIZE                      = "size";
        public static final String PRECISION                 = "precision";
        public static final String SCALE                     = "scale";
        public static final String LOOKUP_FIELD              = "lookupFieldName";
        public static final String FK_NAME                   = "fkName";
        public static final String TYPE                      = "type";
        public static final String IS_LOGICAL_KEY            = "isLogicalKey";
        
        private Field()
        {
        }
    }
}
