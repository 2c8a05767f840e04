package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * This class represents the information required to build a page maintenance service.
 * 
 */
public class PageMaintenanceAnnotation extends HeaderBasedAnnotation {
    private static Logger logger = LoggerFactory.getLogger(PageMaintenanceAnnotation.class);

    private String service;

    private String program;

    /**
     * This defaults to true, so a service is secured unless set otherwise.
     */
    private boolean secured = true;

    private DataElementAnnotation body;

    /**
     * The lists, the modules, the defaults and the actions are null by default, so callers must
     * handle null. Null actions means every action is allowed.
     */
    private ListAnnotation[] lists;

    private String[] modules;

    private JavaNameValueAnnotation[] defaultValues;

    private KeyValueAnnotation defaultForAddValue;

    private String[] actions;

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        if (StringUtilities.isBlankOrNull(service)) {
            throw LoggedException.raised(logger, "Service name is required");
        }
    }

    public String getService() {
        return service;
    }

    public void setService(String aService) {
        service = aService;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String aProgram) {
        program = aProgram;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean isSecured) {
        secured = isSecured;
    }

    public DataElementAnnotation getBody() {
        return body;
    }

    public void setBody(DataElementAnnotation theBody) {
        body = theBody;
    }

    /**
     * @return Returns the lists that the body and its groups may name.
     */
    public ListAnnotation[] getLists() {
        return lists;
    }

    public void setLists(ListAnnotation[] theLists) {
        lists = theLists;
    }

    public String[] getModules() {
        return modules;
    }

    public void setModules(String[] theModules) {
        modules = theModules;
    }

    public JavaNameValueAnnotation[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(JavaNameValueAnnotation[] theDefaultValues) {
        defaultValues = theDefaultValues;
    }

    public KeyValueAnnotation getDefaultForAddValue() {
        return defaultForAddValue;
    }

    public void setDefaultForAddValue(KeyValueAnnotation aDefaultForAddValue) {
        defaultForAddValue = aDefaultForAddValue;
    }

    public String[] getActions() {
        return actions;
    }

    public void setActions(String[] theActions) {
        actions = theActions;
    }
}
