package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * Class used to store data pulled from annotations when creating a code description query.
 */
public class CodeDescriptionQueryAnnotation implements Annotation {
    private static final Logger logger = LoggerFactory
            .getLogger(CodeDescriptionQueryAnnotation.class);

    private String programName;

    /**
     * This is null by default and is not checked by validate(), so callers must handle null.
     */
    private DataFieldAnnotation[] inputFilters;

    /**
     * @return Returns the inputFilters.
     */
    public DataFieldAnnotation[] getInputFilters() {
        return inputFilters;
    }

    /**
     * @param inputFilters The inputFilters to set.
     */
    public void setInputFilters(DataFieldAnnotation[] inputFilters) {
        this.inputFilters = inputFilters;
    }

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        // The value is trimmed first, so a program name of only spaces is rejected as well as null
        // or empty.
        if (getProgramName() == null || getProgramName().trim().length() == 0) {
            throw LoggedException.raised(logger, "Program name is required");
        }
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String theProgramName) {
        programName = theProgramName;
    }

}
