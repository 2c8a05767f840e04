package com.norritec.shared.environ;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The content of an application's contextManagedObjects.xml: the names of the packages that have
 * a packageMetaInfo.xml, the lookup field definitions that can not be discovered at runtime, and
 * the COBOL algorithm interface extensions.
 * 
 */
public class ContextManagedObjectData {

    private List<String> domainPackages = new ArrayList<String>();

    private Map<String, LookupFieldDefinition> lookupFieldClasses = new HashMap<String, LookupFieldDefinition>();

    private Map<String, CobolAlgorithmInterfaceDefinition> cobolAlgorithmInterfaceExtensions =
            new HashMap<String, CobolAlgorithmInterfaceDefinition>();

    /**
     * Appends the names in the order given.
     */
    public void addDomainPackages(Collection<String> packageNames) {
        domainPackages.addAll(packageNames);
    }

    public List<String> getDomainPackages() {
        return domainPackages;
    }

    public void addLookupFieldClasses(Map<String, LookupFieldDefinition> definitionsByFieldName) {
        lookupFieldClasses.putAll(definitionsByFieldName);
    }

    public Map<String, LookupFieldDefinition> getLookupFieldClasses() {
        return lookupFieldClasses;
    }

    /**
     * Replaces the extensions with a copy of the given map.
     */
    public void setCobolAlgorithmInterfaceExtensions(Map<String, CobolAlgorithmInterfaceDefinition> extensions) {
        cobolAlgorithmInterfaceExtensions = new HashMap<String, CobolAlgorithmInterfaceDefinition>(extensions);
    }

    public Map<String, CobolAlgorithmInterfaceDefinition> getCobolAlgorithmInterfaceExtensions() {
        return cobolAlgorithmInterfaceExtensions;
    }
}
