/*
 * Defines a code-description query backed by an entity annotation. It reads the entity, the
 * special-query flag and the property names from that annotation, using default property names
 * when the annotation gives none.
 */
package com.norritec.shared.environ;

import com.norritec.shared.annotations.EntityCodeDescriptionQueryAnnotation;

public class EntityCodeDescriptionQueryDefinition extends CodeDescriptionQueryDefinition {

    /**
     * Casts the inherited annotation; any other annotation type throws ClassCastException.
     */
    protected EntityCodeDescriptionQueryAnnotation getEntityAnnotation() {
        return (EntityCodeDescriptionQueryAnnotation) getAnnotation();
    }

    /**
     * A null code property from the annotation falls back to "id", and a null description property
     * falls back to "description".
     */
    public String getCodeProperty() {
        String property = getEntityAnnotation().getCodeProperty();
        if (property == null) {
            return "id";
        }
        return property;
    }

    public String getDescriptionProperty() {
        String property = getEntityAnnotation().getDescriptionProperty();
        if (property == null) {
            return "description";
        }
        return property;
    }

    public String getEntity() {
        return getEntityAnnotation().getEntity();
    }

    public boolean usesSpecialQuery() {
        return getEntityAnnotation().isUsesSpecialQuery();
    }

    @Override
    public String getQualifiedBaseClass() {
        return "com.norritec.base.api.service.EntityCodeDescriptionQuery";
    }

}
