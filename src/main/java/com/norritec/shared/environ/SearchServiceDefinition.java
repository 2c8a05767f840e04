/*
 * Wraps a search service annotation and a class name that is set separately, for building
 * generated search service code. Most getters read straight through to the annotation, so setData
 * must run before them. The class-name helpers need setClassName first. The accessor helpers build
 * getter names from a type string.
 */
package com.norritec.shared.environ;

import com.norritec.shared.annotations.SearchReturnFieldAnnotation;
import com.norritec.shared.annotations.SearchServiceAnnotation;
import com.norritec.shared.annotations.SearchServiceCriteriaAnnotation;
import com.norritec.shared.common.StringUtilities;

import java.util.Locale;

/**
 * Search services define a bunch of search criteria
 * that return objects which have a certain set of fields.
 * 
 */
public class SearchServiceDefinition implements ServiceDefinition {

    private SearchServiceAnnotation data;

    private String serviceClassName;

    public void setData(SearchServiceAnnotation theAnnotation) {
        this.data = theAnnotation;
    }

    public SearchServiceAnnotation getData() {
        return data;
    }

    public SearchServiceCriteriaAnnotation getAltSearch() {
        // This getter, like every annotation getter here, reads through data, so calling it before
        // setData throws NullPointerException.
        return getData().getAltSearch();
    }

    public SearchServiceCriteriaAnnotation getAltSearch2() {
        return getData().getAltSearch2();
    }

    public SearchServiceCriteriaAnnotation getAltSearch3() {
        return getData().getAltSearch3();
    }

    public SearchServiceCriteriaAnnotation getAltSearch4() {
        return getData().getAltSearch4();
    }

    public SearchServiceCriteriaAnnotation getAltSearch5() {
        return getData().getAltSearch5();
    }

    public SearchServiceCriteriaAnnotation getAltSearch6() {
        return getData().getAltSearch6();
    }

    public SearchServiceCriteriaAnnotation getMainSearch() {
        return getData().getMainSearch();
    }

    public SearchReturnFieldAnnotation[] getReturnFields() {
        return getData().getReturnFields();
    }

    public String getService() {
        return getData().getService();
    }

    public String getClassName() {
        return serviceClassName;
    }

    public void setClassName(String className) {
        this.serviceClassName = className;
    }

    public boolean isLanguageDependent() {
        return getData().isLanguageDependent();
    }

    public String getUnqualifiedClassName() {
        // With no dot, lastIndexOf returns -1 and the whole name comes back; com.x.FooSearch gives
        // FooSearch.
        int lastDot = serviceClassName.lastIndexOf('.');
        return serviceClassName.substring(lastDot + 1);
    }

    public String getPackageName() {
        // The class name must contain a dot; with none, substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        return serviceClassName.substring(0, serviceClassName.lastIndexOf('.'));
    }

    public String getSuperClass() {
        return "com.norritec.base.support.service.AbstractSearchService";
    }

    public String sqlExecutionHelperAccessorFor(String type) {
        // The type is lower-cased with the English locale before capitalizeFirst, so its original
        // case does not change the accessor name, which is then wrapped as get…SQLExecutionHelper.
        return "get" + StringUtilities.capitalizeFirst(type.toLowerCase(Locale.ENGLISH)) + "SQLExecutionHelper";
    }

    public String executionHelperAccessorFor(String type) {
        // Builds the name the same way as the SQL helper accessor, but with the ExecutionHelper
        // suffix.
        return "get" + StringUtilities.capitalizeFirst(type.toLowerCase(Locale.ENGLISH)) + "ExecutionHelper";
    }

}
