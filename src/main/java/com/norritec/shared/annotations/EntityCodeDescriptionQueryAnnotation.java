package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * Class used to store data pulled from annotations when creating a code description query that
 * reads its codes and descriptions from an entity.
 */
public class EntityCodeDescriptionQueryAnnotation extends CodeDescriptionQueryAnnotation {
    private static final Logger logger = LoggerFactory
            .getLogger(EntityCodeDescriptionQueryAnnotation.class);

    private String entity;

    /**
     * The code and description properties are optional; null means "id" and "description".
     */
    private String codeProperty;

    private String descriptionProperty;

    private boolean usesSpecialQuery;

    /**
     * The program name is required, as for every code description query, and so is the entity.
     * 
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        super.validate();
        if (StringUtilities.isBlankOrNull(entity)) {
            throw LoggedException.raised(logger, "Entity is required");
        }
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String anEntity) {
        entity = anEntity;
    }

    public String getCodeProperty() {
        return codeProperty;
    }

    public void setCodeProperty(String aProperty) {
        codeProperty = aProperty;
    }

    public String getDescriptionProperty() {
        return descriptionProperty;
    }

    public void setDescriptionProperty(String aProperty) {
        descriptionProperty = aProperty;
    }

    public boolean isUsesSpecialQuery() {
        return usesSpecialQuery;
    }

    public void setUsesSpecialQuery(boolean shouldUseSpecialQuery) {
        usesSpecialQuery = shouldUseSpecialQuery;
    }
}
