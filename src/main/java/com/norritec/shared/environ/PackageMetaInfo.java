/*
 * Keeps one package's definitions of each kind in its own list so they can be stored and searched
 * later. Definitions come in one at a time through the singular add methods. The plural add
 * methods copy the stored definitions into a map, set or list owned by the caller, and the maps
 * are keyed by a name. prepareToStore sorts every list by a name so that stored output has a
 * stable order. allContainedLists gives clearing and isEmpty one place to walk every list. The
 * schema validator list stays null until the first validator is added, so each path that touches
 * it checks for null.
 */
package com.norritec.shared.environ;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Meta-information about a particular package that we'll store in the
 * environment for later searching. This information includes meta information
 * known about all the classes in the package.
 * 
 */
public final class PackageMetaInfo {

    // lists of the different kinds of definitions we store

    private List<BusinessObjectDefinition> businessObjectDefinitions = new ArrayList<BusinessObjectDefinition>();

    private List<ServiceDefinition> serviceDefinitions = new ArrayList<ServiceDefinition>();

    private List<CodeDescriptionQueryDefinition> codeDescriptionQueries = new ArrayList<CodeDescriptionQueryDefinition>();

    private List<AlgorithmSpotDefinition> algorithmSpots = new ArrayList<AlgorithmSpotDefinition>();

    private List<AlgorithmComponentDefinition> algorithmComponents = new ArrayList<AlgorithmComponentDefinition>();

    private List<MaintenanceExtensionDefinition> maintenanceExtensions = new ArrayList<MaintenanceExtensionDefinition>();

    private List<BatchJobDefinition> batchJobs = new ArrayList<BatchJobDefinition>();

    private List<CobolCopyDefinition> cobolCopyBooks = new ArrayList<CobolCopyDefinition>();

    private List<CobolProgramDefinition> cobolPrograms = new ArrayList<CobolProgramDefinition>();

    /**
     * Unlike the other lists, this one is created lazily by addSchemaValidator, and null means no
     * validator was ever added; sortSchemaValidators, addSchemaValidators,
     * clearBusinessObjectAndServiceDefinitions and isEmpty all allow for that.
     */
    private List<ExternalSchemaMDValidatorDefinition> schemaValidators = null;

    /**
     * Orders components by implementation class name; Collections.sort is stable, so components
     * that share a class name keep their insertion order, and a null class name would make
     * compareTo throw.
     */
    private void sortAlgorithmComponents() {
        Comparator<AlgorithmComponentDefinition> comparator = new Comparator<AlgorithmComponentDefinition>() {
            public int compare(AlgorithmComponentDefinition def1, AlgorithmComponentDefinition def2) {
                return def1.getImplementationClassName().compareTo(def2.getImplementationClassName());
            }
        };
        Collections.sort(algorithmComponents, comparator);
    }

    /**
     * All the containers that can have entities
     * 
     */
    private List<List<?>> allContainedLists() {
        // Builds a fresh list of the ten containers on each call so callers can walk them all; the
        // schema validator entry may be null, so callers must check, and a new kind of container
        // must be added here or clearing and isEmpty will skip it.
        List<List<?>> result = new ArrayList<List<?>>();
        result.add(businessObjectDefinitions);
        result.add(serviceDefinitions);
        result.add(codeDescriptionQueries);
        result.add(algorithmSpots);
        result.add(algorithmComponents);
        result.add(maintenanceExtensions);
        result.add(batchJobs);
        result.add(cobolCopyBooks);
        result.add(cobolPrograms);
        result.add(schemaValidators);
        return result;
    }

    public void addCodeDescriptionQuery(CodeDescriptionQueryDefinition definition) {
        this.codeDescriptionQueries.add(definition);
    }

    public void addBusinessObject(BusinessObjectDefinition definition) {
        // Stores whatever createBusinessObjectDefinition returns for the argument's business
        // object data, rather than the argument itself.
        BusinessObjectDefinition storedDefinition = definition.getBusinessObjectData().createBusinessObjectDefinition();
        businessObjectDefinitions.add(storedDefinition);
    }

    /**
     * Returns the field itself, so callers see any later adds and the reordering done by
     * prepareToStore.
     */
    public List<BusinessObjectDefinition> getBusinessObjectDefinitions() {
        return businessObjectDefinitions;
    }

    public List<ServiceDefinition> getServiceDefinitions() {
        return serviceDefinitions;
    }

    public void addService(ServiceDefinition definition) {
        serviceDefinitions.add(definition);
    }

    /*
     * Adds an entry to the passed in lookup HashMap for each query definition
     * stored. The key is the query's program name, and the value is the
     * definition
     */
    public void addCodeDescriptionQueries(Map<String, CodeDescriptionQueryDefinition> result) {
        // Keys are program names; a duplicate name keeps the definition put last, both within this
        // package and over entries already in the caller's map.
        Iterator<CodeDescriptionQueryDefinition> iter = codeDescriptionQueries.iterator();
        while (iter.hasNext()) {
            CodeDescriptionQueryDefinition each = iter.next();
            result.put(each.getProgramName(), each);
        }
    }

    /**
     * Clears out all the stored definitions.
     */
    public void clearBusinessObjectAndServiceDefinitions() {

        // Empties every non-null container, not only the business object and service lists; once
        // created, the schema validator list stays non-null but empty.
        Iterator<List<?>> iter = allContainedLists().iterator();
        while (iter.hasNext()) {
            List<?> containedList = iter.next();
            if (containedList != null) {
                containedList.clear();
            }
        }
    }

    /**
     * Prepares the stored data in preparation to store. Essentially, what this
     * means is that we sort all of our collections by a specific piece of data
     * so that the data gets written in this stable order.
     */
    public void prepareToStore() {
        // Each sort works on its own list only, so the order of these calls does not change the
        // result.
        sortBusinessObjectDefinitionsByImplementationClass();
        sortServiceDefinitionsByServiceName();
        sortCodeDescriptionQueriesByProgramName();
        sortAlgorithmSpots();
        sortMaintenanceExtensions();
        sortAlgorithmComponents();
        sortBatchJobs();
        sortCobolCopybooks();
        sortCobolPrograms();
        sortSchemaValidators();
    }

    private void sortSchemaValidators() {
        // No validator was ever added, so there is nothing to sort.
        if (schemaValidators == null) {
            return;
        }
        Comparator<ExternalSchemaMDValidatorDefinition> comparator = new Comparator<ExternalSchemaMDValidatorDefinition>() {
            public int compare(ExternalSchemaMDValidatorDefinition def1, ExternalSchemaMDValidatorDefinition def2) {
                return def1.getClassName().compareTo(def2.getClassName());
            }
        };
        Collections.sort(schemaValidators, comparator);

    }

    /**
     * Batch jobs are ordered by implementation class name; ties keep insertion order.
     */
    private void sortBatchJobs() {
        Comparator<BatchJobDefinition> comparator = new Comparator<BatchJobDefinition>() {
            public int compare(BatchJobDefinition def1, BatchJobDefinition def2) {
                return def1.getImplementationClassName().compareTo(def2.getImplementationClassName());
            }
        };
        Collections.sort(batchJobs, comparator);

    }

    /**
     * Copybooks are ordered by copybook name, the same key addCobolCopybooks uses.
     */
    private void sortCobolCopybooks() {
        Comparator<CobolCopyDefinition> comparator = new Comparator<CobolCopyDefinition>() {
            public int compare(CobolCopyDefinition def1, CobolCopyDefinition def2) {
                return def1.getCopybookName().compareTo(def2.getCopybookName());
            }
        };
        Collections.sort(cobolCopyBooks, comparator);
    }

    private void sortCobolPrograms() {
        Comparator<CobolProgramDefinition> comparator = new Comparator<CobolProgramDefinition>() {
            public int compare(CobolProgramDefinition def1, CobolProgramDefinition def2) {
                return def1.getProgramName().compareTo(def2.getProgramName());
            }
        };
        Collections.sort(cobolPrograms, comparator);
    }

    /**
     * Services are ordered by their service name.
     */
    private void sortServiceDefinitionsByServiceName() {
        Comparator<ServiceDefinition> comparator = new Comparator<ServiceDefinition>() {
            public int compare(ServiceDefinition def1, ServiceDefinition def2) {
                return def1.getService().compareTo(def2.getService());
            }
        };
        Collections.sort(serviceDefinitions, comparator);
    }

    private void sortBusinessObjectDefinitionsByImplementationClass() {
        Comparator<BusinessObjectDefinition> comparator = new Comparator<BusinessObjectDefinition>() {
            public int compare(BusinessObjectDefinition def1, BusinessObjectDefinition def2) {
                return def1.getImplementationClassName().compareTo(def2.getImplementationClassName());
            }
        };
        Collections.sort(businessObjectDefinitions, comparator);
    }

    private void sortCodeDescriptionQueriesByProgramName() {
        Comparator<CodeDescriptionQueryDefinition> comparator = new Comparator<CodeDescriptionQueryDefinition>() {
            public int compare(CodeDescriptionQueryDefinition def1, CodeDescriptionQueryDefinition def2) {
                return def1.getProgramName().compareTo(def2.getProgramName());
            }
        };
        Collections.sort(codeDescriptionQueries, comparator);
    }

    /**
     * Adds an entry to the passed in lookup HashMap for each algorithm entity
     * in each algorithm spot stored. The key is the algorithm entity, and the
     * value is the definition
     */
    public void addAlgorithmSpots(Map<String, AlgorithmSpotDefinition> result) {
        // Example: a spot with entity values A and B adds two entries, A and B, both pointing to
        // that spot; an entity value shared by two spots ends up mapped to the spot visited later.
        Iterator<AlgorithmSpotDefinition> iter = algorithmSpots.iterator();
        while (iter.hasNext()) {
            AlgorithmSpotDefinition each = iter.next();
            addDefinitionsEntityValues(each, result);
        }
    }

    /**
     * Adds an entry to the passed in lookup HashMap for each algorithm entity
     * in the specified algorithm spot.
     */
    private void addDefinitionsEntityValues(AlgorithmSpotDefinition each, Map<String, AlgorithmSpotDefinition> result) {
        // Each entity value is cast to String, so the spot's value list must hold strings.
        for (Iterator iter = each.getAlgorithmEntityValues().iterator(); iter.hasNext();) {
            String algEntityValue = (String) iter.next();
            result.put(algEntityValue, each);
        }
    }

    public void addAlgorithmSpot(AlgorithmSpotDefinition definition) {
        algorithmSpots.add(definition);
    }

    private void sortAlgorithmSpots() {
        Comparator<AlgorithmSpotDefinition> comparator = new Comparator<AlgorithmSpotDefinition>() {
            public int compare(AlgorithmSpotDefinition def1, AlgorithmSpotDefinition def2) {
                // Spots are ordered by their first entity value only, so every spot needs at least
                // one value or get(0) throws IndexOutOfBoundsException; spots whose first values
                // match keep their insertion order.
                String firstAlgEntityValue = def1.getAlgorithmEntityValues().get(0);
                String secondAlgEntityValue = def2.getAlgorithmEntityValues().get(0);
                return firstAlgEntityValue.compareTo(secondAlgEntityValue);
            }
        };
        Collections.sort(algorithmSpots, comparator);
    }

    public void addMaintenanceExtension(MaintenanceExtensionDefinition definition) {
        maintenanceExtensions.add(definition);
    }

    public void addMaintenanceExtensions(Map<String, MaintenanceExtensionDefinition> result) {
        Iterator<MaintenanceExtensionDefinition> iter = maintenanceExtensions.iterator();
        while (iter.hasNext()) {
            MaintenanceExtensionDefinition each = iter.next();
            // Keys are service names; a later extension with the same service name replaces the
            // earlier one in the map.
            result.put(each.getServiceName(), each);
        }
    }

    public void addSchemaValidators(List<ExternalSchemaMDValidatorDefinition> result) {
        // A package that never received a schema validator adds nothing.
        if (schemaValidators != null) {
            result.addAll(schemaValidators);
        }
    }

    private void sortMaintenanceExtensions() {
        Comparator<MaintenanceExtensionDefinition> comparator = new Comparator<MaintenanceExtensionDefinition>() {
            public int compare(MaintenanceExtensionDefinition def1, MaintenanceExtensionDefinition def2) {
                return def1.getServiceName().compareTo(def2.getServiceName());
            }
        };

        Collections.sort(maintenanceExtensions, comparator);
    }

    /**
     * Whether the package contains any information, helpful for not creating
     * entries for empty packages.
     */
    public boolean isEmpty() {
        // Returns false at the first non-empty container; a null schema validator list counts as
        // empty, so a newly built instance is empty.
        Iterator<List<?>> iter = allContainedLists().iterator();
        while (iter.hasNext()) {
            List<?> containedList = iter.next();
            if (containedList != null && !containedList.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void addAlgorithmComponent(AlgorithmComponentDefinition component) {
        algorithmComponents.add(component);
    }

    public void addAlgorithmComponents(Set<AlgorithmComponentDefinition> result) {
        // Whether duplicates collapse depends on the caller's set and on how components define
        // equality.
        result.addAll(algorithmComponents);
    }

    public void addCobolCopybookDefinition(CobolCopyDefinition copyDef) {
        cobolCopyBooks.add(copyDef);
    }

    public void addCobolCopybooks(Map<String, CobolCopyDefinition> result) {
        Iterator<CobolCopyDefinition> iter = cobolCopyBooks.iterator();
        while (iter.hasNext()) {
            CobolCopyDefinition each = iter.next();
            // Keys are copybook names; a repeated name keeps the last definition.
            result.put(each.getCopybookName(), each);
        }
    }

    public void addCobolPrograms(Map<String, CobolProgramDefinition> result) {
        Iterator<CobolProgramDefinition> iter = cobolPrograms.iterator();
        while (iter.hasNext()) {
            CobolProgramDefinition each = iter.next();
            // Keys are program names; a repeated name keeps the last definition.
            result.put(each.getProgramName(), each);
        }
    }

    public void addCobolProgram(CobolProgramDefinition programDef) {
        cobolPrograms.add(programDef);
    }

    public void addBatchJobs(Set<BatchJobDefinition> result) {
        result.addAll(batchJobs);
    }

    public void addBatchJob(BatchJobDefinition batchJobDefinition) {
        batchJobs.add(batchJobDefinition);
    }

    public void addSchemaValidator(ExternalSchemaMDValidatorDefinition definition) {
        // Creates the list on first use, which makes the null checks elsewhere start to see a
        // list.
        if (schemaValidators == null) {
            schemaValidators = new ArrayList<ExternalSchemaMDValidatorDefinition>();
        }
        schemaValidators.add(definition);
    }

}
