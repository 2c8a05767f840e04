/*
 * Holds the settings needed to build a search service. These are a service name, a required main
 * set of search criteria, up to six optional alternate criteria sets in separately named fields, a
 * language flag and the fields returned for each match. The values arrive through the setters, and
 * validate checks only what has been set so far, so it belongs after they have run. It checks the
 * name and the presence of a main search. It does not look at the alternates or the return fields,
 * and it does not call validate on any nested annotation.
 */
package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * This class represents the information required to build a search service: a main search, up to
 * six alternate searches and the fields each found object returns.
 * 
 */
public class SearchServiceAnnotation implements Annotation {
    private static Logger logger = LoggerFactory.getLogger(SearchServiceAnnotation.class);

    private String service;

    /**
     * False unless it is set, since it is a primitive with no initializer.
     */
    private boolean languageDependent;

    /**
     * The only search that validate insists on; a service without one fails validation.
     */
    private SearchServiceCriteriaAnnotation mainSearch;

    /**
     * The alternate searches and the return fields are null by default, so callers must handle
     * null.
     */
    private SearchServiceCriteriaAnnotation altSearch;

    /**
     * Each alternate is independent of the others: altSearch2 may be set while altSearch is null,
     * and nothing here checks their order.
     */
    private SearchServiceCriteriaAnnotation altSearch2;

    private SearchServiceCriteriaAnnotation altSearch3;

    private SearchServiceCriteriaAnnotation altSearch4;

    private SearchServiceCriteriaAnnotation altSearch5;

    private SearchServiceCriteriaAnnotation altSearch6;

    /**
     * Each entry's own validate is not called from this class, so blank return field names pass
     * here.
     */
    private SearchReturnFieldAnnotation[] returnFields;

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        // Checked first, so the next message can name the service. A blank name stops validation
        // before the main search is looked at.
        if (StringUtilities.isBlankOrNull(service)) {
            throw LoggedException.raised(logger, "Service name is required");
        }
        // Only null is rejected. A main search with no fields passes, because its own validate
        // makes no checks.
        if (mainSearch == null) {
            throw LoggedException.raised(logger, "Search service " + service + " requires a main search");
        }
    }

    public String getService() {
        return service;
    }

    public void setService(String aService) {
        service = aService;
    }

    public boolean isLanguageDependent() {
        return languageDependent;
    }

    public void setLanguageDependent(boolean isLanguageDependent) {
        languageDependent = isLanguageDependent;
    }

    public SearchServiceCriteriaAnnotation getMainSearch() {
        return mainSearch;
    }

    public void setMainSearch(SearchServiceCriteriaAnnotation aSearch) {
        mainSearch = aSearch;
    }

    public SearchServiceCriteriaAnnotation getAltSearch() {
        return altSearch;
    }

    public void setAltSearch(SearchServiceCriteriaAnnotation aSearch) {
        altSearch = aSearch;
    }

    public SearchServiceCriteriaAnnotation getAltSearch2() {
        return altSearch2;
    }

    public void setAltSearch2(SearchServiceCriteriaAnnotation aSearch) {
        altSearch2 = aSearch;
    }

    public SearchServiceCriteriaAnnotation getAltSearch3() {
        return altSearch3;
    }

    public void setAltSearch3(SearchServiceCriteriaAnnotation aSearch) {
        altSearch3 = aSearch;
    }

    public SearchServiceCriteriaAnnotation getAltSearch4() {
        return altSearch4;
    }

    public void setAltSearch4(SearchServiceCriteriaAnnotation aSearch) {
        altSearch4 = aSearch;
    }

    public SearchServiceCriteriaAnnotation getAltSearch5() {
        return altSearch5;
    }

    public void setAltSearch5(SearchServiceCriteriaAnnotation aSearch) {
        altSearch5 = aSearch;
    }

    public SearchServiceCriteriaAnnotation getAltSearch6() {
        return altSearch6;
    }

    public void setAltSearch6(SearchServiceCriteriaAnnotation aSearch) {
        altSearch6 = aSearch;
    }

    public SearchReturnFieldAnnotation[] getReturnFields() {
        return returnFields;
    }

    public void setReturnFields(SearchReturnFieldAnnotation[] theReturnFields) {
        returnFields = theReturnFields;
    }
}
