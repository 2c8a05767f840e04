/*
 * Holds what is read from a page maintenance annotation: service and program names, a security
 * flag, default values under three naming forms, modules, allowed actions and a body data element
 * with its lists. setData must run first, because it fills every field from the annotation. After
 * that the getters return the stored values, and the maps and lists they return are the live
 * fields. getAllHeaderFields joins the custom and key header fields and rejects repeated names.
 * getAllListsRecursively collects the lists reachable from the body.
 */
package com.norritec.shared.environ;

import com.norritec.shared.annotations.JavaNameValueAnnotation;
import com.norritec.shared.annotations.KeyValueAnnotation;
import com.norritec.shared.annotations.PageMaintenanceAnnotation;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Captures information we want from define for a page maintenance
 * implementation.
 * 
 */
public class PageMaintenanceDefinition extends HeaderBasedDefinition implements ListContainingServiceDefinition {
    private static Logger logger = LoggerFactory.getLogger(PageMaintenanceDefinition.class);

    private String service;

    /**
     * Stays true until setData copies the annotation's flag.
     */
    private boolean isSecured = true;

    // the program for the implementation.
    private String program;

    private DataElementDefinition body;

    // a map from the default value (like 1) to the java name for it (like
    // One)
    private Map<String, String> defaultValues = new HashMap<String, String>();

    private KeyValueAnnotation defaultForAdd;

    // a map from the default value (like 1) to the cobol name for it (like
    // ONE)
    private Map<String, String> cobolDefaultValues = new HashMap<String, String>();

    // a map from the default value (like 1) to the java name of the constant
    // for it (like ONE)
    private Map<String, String> javaConstantDefaultValues = new HashMap<String, String>();

    // which modules this service belongs to.
    private List<String> modules;

    // a set of actions that are allowed on this service's collection of
    // objects.
    private Set<String> actions;

    public String getService() {
        return service;
    }

    public String getProgram() {
        return program;
    }

    public void setData(PageMaintenanceAnnotation data) {
        this.service = data.getService();
        this.program = data.getProgram();
        this.isSecured = data.isSecured();
        this.defaultForAdd = data.getDefaultForAddValue();
        initializeDefaults(data.getDefaultValues());
        initializeHeaderFields(data);
        initializeModules(data);

        // Each call to setData replaces the body with a new element built from the annotation's
        // body and lists.
        body = new DataElementDefinition();
        body.setData(data.getBody(), data.getLists());
        String[] allowedActions = data.getActions();
        // A null actions array leaves actions null, which isAllowed treats as allowing every
        // action; an empty array allows none.
        if (allowedActions != null) {
            this.actions = new HashSet<String>();
            for (int i = 0, max = allowedActions.length; i < max; i++) {
                actions.add(allowedActions[i]);
            }
        }
    }

    private void initializeModules(PageMaintenanceAnnotation data) {
        // modules is always non-null after setData; a null module array from the annotation leaves
        // it empty.
        this.modules = new ArrayList<String>();
        String[] annotationModules = data.getModules();
        if (annotationModules == null) {
            return;
        }
        for (int i = 0; i < annotationModules.length; i++) {
            String module = annotationModules[i];
            modules.add(module);

        }
    }

    @Override
    public String toString() {
        // Prints every field, including the maps and the body, through reflection in multi-line
        // style.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    public DataElementDefinition getBody() {
        return body;
    }

    public String getSuperClass() {
        return "com.norritec.base.support.pagemaintenance.AbstractPageMaintenance";
    }

    /**
     * Returns all of the lists for this page maintenance regardless of what
     * group or service they belong to.
     */
    public Collection<ListDefinition> getAllListsRecursively() {
        // The TreeSet uses the list name comparator, so the result comes back sorted, and lists
        // the comparator treats as equal are kept only once.
        Collection<ListDefinition> lists = new TreeSet<ListDefinition>(ListDefinition.getListNameComparator());
        ListDefinition.appendListsFrom(this.getBody(), lists);
        return lists;
    }

    public List<FieldDefinition> getAllHeaderFields() {
        List<FieldDefinition> list = new ArrayList<FieldDefinition>();
        // Custom fields come first and key fields second; for example, a custom field status plus
        // a key field status makes the loop throw when it reaches the second status.
        list.addAll(getCustomHeaderFields());
        list.addAll(getKeyHeaderFields());

        // just validate that no field are overridden.
        Set<String> set = new HashSet<String>();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            FieldDefinition each = (FieldDefinition) iter.next();
            String name = each.getName();
            if (set.contains(name)) {
                // The exception built by LoggedException.raised, with the class and field name, is
                // thrown, so no list is returned.
                throw LoggedException.raised(logger, getClassName() + " contains a header field '" + name
                        + "'  that already exists (probably handled by the FW directly)");
            }
            set.add(name);
        }
        return list;
    }

    private void initializeDefaults(JavaNameValueAnnotation[] theDefaultValues) {
        if (theDefaultValues == null) {
            return;
        }
        for (int i = 0; i < theDefaultValues.length; i++) {
            JavaNameValueAnnotation nameValue = theDefaultValues[i];
            String name = nameValue.getName();
            // Capitalizes the first character, so every name must be non-empty; for example, name
            // pendingApproval with value 10 puts 10 mapped to PendingApproval into defaultValues.
            name = name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
            String value = nameValue.getValue();
            // All three maps are keyed by value, so two entries with the same value keep only the
            // later names.
            defaultValues.put(value, name);
            cobolDefaultValues.put(value, nameValue.getCobolName());
            String constantName = name;
            // A name that is already all uppercase, such as ONE, is used as the constant name
            // unchanged; any other name goes through camelCaseToUppercaseConstant.
            if (!name.toUpperCase(Locale.ENGLISH).equals(name)) {
                constantName = StringUtilities.camelCaseToUppercaseConstant(name);
            }
            javaConstantDefaultValues.put(value, constantName);

        }

    }

    public Map<String, String> getCobolDefaultValues() {
        return cobolDefaultValues;
    }

    public Map<String, String> getDefaultValues() {
        return defaultValues;
    }

    public Map<String, String> getJavaDefaultConstants() {
        return javaConstantDefaultValues;
    }

    public String getDefaultForAdd() {
        // Null when the annotation gave no default for add.
        if (defaultForAdd != null) {
            return defaultForAdd.getValue();
        }
        return null;
    }

    public boolean isAllowed(String action) {
        if (actions == null) {
            return true;
        }
        return actions.contains(action);
    }

    public List<String> getModules() {
        return modules;
    }

    public boolean isSecured() {
        return isSecured;
    }

}
