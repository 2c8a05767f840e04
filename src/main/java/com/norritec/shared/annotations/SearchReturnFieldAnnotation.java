/*
 * Holds the name of one field that a search service returns for each match; validate rejects a
 * name that is null, empty or only white space.
 */
package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * This class represents a field returned for each object a search service finds.
 * 
 */
public class SearchReturnFieldAnnotation implements Annotation {
    private static Logger logger = LoggerFactory.getLogger(SearchReturnFieldAnnotation.class);

    private String name;

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        // A name of blanks counts as missing, because the check trims before it measures the
        // length.
        if (StringUtilities.isBlankOrNull(name)) {
            throw LoggedException.raised(logger, "Name is required");
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }
}
