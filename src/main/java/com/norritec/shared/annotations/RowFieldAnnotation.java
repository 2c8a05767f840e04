package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * This is a data element child that stands for a row of an entity. Of the four type checks,
 * only isRow returns true.
 */
public class RowFieldAnnotation implements DataElementChild {
    private static Logger logger = LoggerFactory.getLogger(RowFieldAnnotation.class);

    private String entity;

    /**
     * Optional; a row without a name is named after its entity.
     */
    private String name;

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        if (StringUtilities.isBlankOrNull(entity)) {
            throw LoggedException.raised(logger, "Entity is required for row " + name);
        }
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String anEntity) {
        entity = anEntity;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    /**
     * @see com.norritec.shared.annotations.DataElementChild#isRow()
     */
    public boolean isRow() {
        return true;
    }

    /**
     * @see com.norritec.shared.annotations.DataElementChild#isField()
     */
    public boolean isField() {
        return false;
    }

    /**
     * @see com.norritec.shared.annotations.DataElementChild#isList()
     */
    public boolean isList() {
        return false;
    }

    /**
     * @see com.norritec.shared.annotations.DataElementChild#isGroup()
     */
    public boolean isGroup() {
        return false;
    }
}
