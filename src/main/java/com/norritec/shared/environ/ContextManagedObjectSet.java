/*
 * Keeps business object, service, COBOL copybook and program, algorithm spot and component, batch
 * job, maintenance extension, code description query and schema validator definitions in a map
 * from package name to per-package meta info. The add methods find or create the package entry for
 * a definition's package and file the definition there. The getters walk every package and merge
 * the results into a new collection on each call. Loading hands the live package map and COBOL
 * extension map to ContextLoader to fill. emitFiles writes one file per non-empty package, then
 * prunes empty packages and writes an application-level file with the sorted package names, the
 * lookup fields that cannot be derived at runtime, and the COBOL algorithm interface extensions.
 */
package com.norritec.shared.environ;

import com.norritec.shared.context.ContextLoader;
import com.norritec.shared.context.ResourceLoader;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A set of business objects or service definitions, grouped by package.
 * 
 * 
 */
public class ContextManagedObjectSet {

    /**
     * Class logger.
     */
    private final static Logger logger = LoggerFactory.getLogger(ContextManagedObjectSet.class);

    /**
     * Package name to meta info. getPackage creates entries on demand, so the add methods never
     * find a package missing. ContextLoader fills this same map directly while loading.
     */
    private Map<String, PackageMetaInfo> packages = new HashMap<String, PackageMetaInfo>();

    /**
     * Lookup field definitions by key. getLookupFieldClasses returns this map itself, so callers
     * fill it in place. Only entries that are not runtime-derivable are saved by saveToStream.
     */
    private Map<String, LookupFieldDefinition> lookupFieldClasses = new HashMap<String, LookupFieldDefinition>();

    /**
     * These go to the single context managed object file rather than to a package file.
     */
    private Map<String, CobolAlgorithmInterfaceDefinition> cobolAlgorithmInterfaceExtensions =
            new HashMap<String, CobolAlgorithmInterfaceDefinition>();

    /**
     * Builds the resource path from the application's root-to-domain path plus the fixed context
     * file name, and reads it with the current resource loader. A missing resource is only logged
     * as a warning. The method then returns an empty set rather than null, so callers always get
     * an object to work with.
     */
    public static ContextManagedObjectSet loadAllContextManagedObjects(String applicationName,
            Map<String, String> lookupBaseNamesByFieldName) {
        String resourceName = ApplicationProperties.getRootToDomainRootPath(applicationName)
                + Constants.CONTEXT_OBJECT_FILE_NAME;
        InputStream inputStream = ResourceLoader.getCurrentLoader().getResourceAsStream(resourceName);
        ContextManagedObjectSet contextManagedObjects = new ContextManagedObjectSet();
        if (inputStream == null) {
            logger.warn("Could not load resource " + resourceName + " on classpath. "
                    + " This may be harmless but could mean a problem with the classpath.  Please verify that the classpath"
                    + " for application " + applicationName + " is correctly configured.");
        } else {
            contextManagedObjects.loadFromStream(applicationName, inputStream, lookupBaseNamesByFieldName);
        }
        return contextManagedObjects;
    }

    /**
     * Find-or-create lookup. A package name seen for the first time gets a new empty
     * PackageMetaInfo stored under it, so later calls with the same name return that same
     * instance. A null name is stored like any other key, since HashMap allows a null key.
     */
    private PackageMetaInfo getPackage(String packageName) {
        PackageMetaInfo thePackage = packages.get(packageName);
        if (thePackage != null) {
            return thePackage;
        }
        // if not found, add one.
        thePackage = new PackageMetaInfo();
        packages.put(packageName, thePackage);
        return thePackage;
    }

    /**
     * Each package adds its components into one shared HashSet, so a component that is equal to
     * one from another package appears only once. The set is new on every call.
     */
    public Set<AlgorithmComponentDefinition> getAlgorithmComponents() {
        Set<AlgorithmComponentDefinition> result = new HashSet<AlgorithmComponentDefinition>();
        for (Iterator<PackageMetaInfo> iter = packages.values().iterator(); iter.hasNext();) {
            PackageMetaInfo each = iter.next();
            each.addAlgorithmComponents(result);
        }
        return result;
    }

    /**
     * Every package puts its spots into one new map. The keys are chosen by PackageMetaInfo, and
     * packages are visited in HashMap order.
     */
    public Map<String, AlgorithmSpotDefinition> getAlgorithmSpots() {
        Map<String, AlgorithmSpotDefinition> result = new HashMap<String, AlgorithmSpotDefinition>();
        for (Iterator<PackageMetaInfo> iter = packages.values().iterator(); iter.hasNext();) {
            PackageMetaInfo each = iter.next();
            each.addAlgorithmSpots(result);
        }
        return result;
    }

    /**
     * Same as the four-argument form, with the default classpath loader used for any resources the
     * stream refers to.
     */
    public void loadFromStream(String applicationName, InputStream inputStream,
            Map<String, String> lookupBaseNamesByFieldName) {
        loadFromStream(applicationName, inputStream, ResourceLoader.DEFAULT_CLASSPATH_LOADER,
                lookupBaseNamesByFieldName);
    }

    /**
     * ContextLoader writes straight into this object's package map and COBOL extension map. The
     * last argument is true here and false in loadFromStreamWhatsAvailable; that flag is the only
     * difference between the two loads.
     */
    public void loadFromStream(String applicationName, InputStream inputStream, ResourceLoader resourceFinder,
            Map<String, String> lookupBaseNamesByFieldName) {
        ContextLoader contextLoader = new ContextLoader(applicationName, inputStream);
        contextLoader.loadFromStream(this, packages, cobolAlgorithmInterfaceExtensions, lookupBaseNamesByFieldName,
                resourceFinder, true);
    }

    /**
     * Same as loadFromStream except that it passes false as the final flag. What the flag changes
     * is decided inside ContextLoader.
     */
    public void loadFromStreamWhatsAvailable(String applicationName, InputStream inputStream,
            ResourceLoader resourceFinder, Map<String, String> lookupBaseNamesByFieldName) {
        ContextLoader contextLoader = new ContextLoader(applicationName, inputStream);
        contextLoader.loadFromStream(this, packages, cobolAlgorithmInterfaceExtensions, lookupBaseNamesByFieldName,
                resourceFinder, false);
    }

    public Map<String, CobolCopyDefinition> getCobolCopybooks() {
        Map<String, CobolCopyDefinition> result = new HashMap<String, CobolCopyDefinition>();
        for (Iterator<PackageMetaInfo> iter = packages.values().iterator(); iter.hasNext();) {
            PackageMetaInfo each = iter.next();
            each.addCobolCopybooks(result);
        }
        return result;
    }

    public Map<String, CobolProgramDefinition> getCobolPrograms() {
        Map<String, CobolProgramDefinition> result = new HashMap<String, CobolProgramDefinition>();
        for (Iterator<PackageMetaInfo> iter = packages.values().iterator(); iter.hasNext();) {
            PackageMetaInfo each = iter.next();
            each.addCobolPrograms(result);
        }
        return result;
    }

    public Map<String, MaintenanceExtensionDefinition> getMaintenanceExtensions() {
        Map<String, MaintenanceExtensionDefinition> result = new HashMap<String, MaintenanceExtensionDefinition>();
        for (Iterator<PackageMetaInfo> iter = packages.values().iterator(); iter.hasNext();) {
            PackageMetaInfo each = iter.next();
            each.addMaintenanceExtensions(result);
        }
        return result;
    }

    /**
     * The result is a list, so validators from different packages are all kept even when equal,
     * unlike the set-based getters.
     */
    public List<ExternalSchemaMDValidatorDefinition> getSchemaValidators() {
        List<ExternalSchemaMDValidatorDefinition> result =
                new ArrayList<ExternalSchemaMDValidatorDefinition>();
        for (Iterator<PackageMetaInfo> iter = packages.values().iterator(); iter.hasNext();) {
            PackageMetaInfo each = iter.next();
            each.addSchemaValidators(result);
        }
        return result;
    }

    public void addSchemaValidator(ExternalSchemaMDValidatorDefinition definition) {
        String packageName = definition.getPackageName();
        PackageMetaInfo thePackage = getPackage(packageName);
        thePackage.addSchemaValidator(definition);
    }

    /**
     * The package comes from the definition's own package name, and a new package entry is created
     * if needed.
     */
    public void addBusinessObject(BusinessObjectDefinition newDefinition) {
        String packageName = newDefinition.getPackageName();
        PackageMetaInfo thePackage = getPackage(packageName);
        thePackage.addBusinessObject(newDefinition);
    }

    public void addCobolCopybook(CobolCopyDefinition copyDef) {
        PackageMetaInfo thePackage = getPackage(copyDef.getPackageName());
        thePackage.addCobolCopybookDefinition(copyDef);
    }

    /**
     * A COBOL program is filed twice in its package: once as a business object through
     * addBusinessObject, and once in the program list. It therefore shows up in both
     * getBusinessObjectDefinitionIterator and getCobolPrograms.
     */
    public void addCobolProgram(CobolProgramDefinition programDef) {
        addBusinessObject(programDef);
        PackageMetaInfo thePackage = getPackage(programDef.getPackageName());
        thePackage.addCobolProgram(programDef);
    }

    public void addAlgorithmSpot(AlgorithmSpotDefinition spotDef) {
        PackageMetaInfo thePackage = getPackage(spotDef.getPackageName());
        thePackage.addAlgorithmSpot(spotDef);
    }

    public void addAlgorithmComponent(AlgorithmComponentDefinition component) {
        PackageMetaInfo thePackage = getPackage(component.getPackageName());
        thePackage.addAlgorithmComponent(component);
    }

    public void addBatchJob(BatchJobDefinition batchJobDefinition) {
        PackageMetaInfo thePackage = getPackage(batchJobDefinition.getPackageName());
        thePackage.addBatchJob(batchJobDefinition);
    }

    /** Save to stream - the package names, undiscoverable lookup fields and cobol algorithm extensions. */
    private void saveToStream(String applicationName, File pathPrefix) {
        logger.debug("Saving attribute data to stream");
        // Empty packages are removed from the map for good, so they are not named in the
        // application-level file. emitFiles has already skipped writing their own files.
        pruneEmptyPackages();
        ContextManagedObjectData contextData = new ContextManagedObjectData();
        // A TreeSet orders the names by natural string order, so the output does not depend on
        // HashMap iteration order.
        contextData.addDomainPackages(getSortedPackages());
        contextData.addLookupFieldClasses(getUndiscoverableLookupFieldClasses());
        // The live extension map is passed, not a copy.
        contextData.setCobolAlgorithmInterfaceExtensions(cobolAlgorithmInterfaceExtensions);
        ContextLoader.serializeDataToStream(applicationName, pathPrefix, contextData);
    }

    /**
     * Keeps only entries whose isRuntimeDerivable is false, under their original keys. For
     * example, of two lookup fields, one derivable and one not, only the second is returned.
     */
    private Map<String, LookupFieldDefinition> getUndiscoverableLookupFieldClasses() {
        Map<String, LookupFieldDefinition> result = new HashMap<String, LookupFieldDefinition>();
        for (Map.Entry<String, LookupFieldDefinition> each : getLookupFieldClasses().entrySet()) {
            LookupFieldDefinition value = each.getValue();
            if (value.isRuntimeDerivable()) {
                continue;
            }
            result.put(each.getKey(), value);
        }
        return result;
    }

    /**
     * Removal goes through the iterator, which avoids ConcurrentModificationException. It changes
     * the map permanently, so getters called after emitFiles no longer see the removed packages.
     */
    private void pruneEmptyPackages() {
        for (Iterator iter = packages.entrySet().iterator(); iter.hasNext();) {
            Map.Entry each = (Map.Entry) iter.next();
            PackageMetaInfo eachPackage = (PackageMetaInfo) each.getValue();
            if (eachPackage.isEmpty()) {
                logger.warn("Pruning empty package meta info: '" + each.getKey() + "'");
                iter.remove();
            }
        }
    }

    /**
     * Copies the key set into a TreeSet, so "a.b" comes before "a.c".
     */
    private Set<String> getSortedPackages() {
        Set<String> result = new TreeSet<String>();
        result.addAll(packages.keySet());
        return result;
    }

    /** Iterator that returns the objects in a sorted fashion. */
    public Iterator<BusinessObjectDefinition> getBusinessObjectDefinitionIterator() {
        // Orders definitions by implementation class name. For entities that name is the
        // capitalized name plus "_Impl". A null name here would throw NullPointerException.
        Comparator<BusinessObjectDefinition> definitionComparator =
                new Comparator<BusinessObjectDefinition>() {

                    public int compare(BusinessObjectDefinition def1, BusinessObjectDefinition def2) {
                        return def1.getImplementationClassName().compareTo(
                                def2.getImplementationClassName());
                    }

                };

        // Sorting a copied list keeps definitions whose names compare equal. The sort is stable,
        // so such definitions stay in the HashSet's order.
        List<BusinessObjectDefinition> list =
                new ArrayList<BusinessObjectDefinition>(getBusinessObjectDefinitions());
        Collections.sort(list, definitionComparator);
        return list.iterator();
    }

    private Set<BusinessObjectDefinition> getBusinessObjectDefinitions() {
        Set<BusinessObjectDefinition> result = new HashSet<BusinessObjectDefinition>();
        for (PackageMetaInfo each : packages.values()) {
            result.addAll(each.getBusinessObjectDefinitions());
        }
        return result;
    }

    /**
     * The TreeSet treats two definitions with the same service name as equal and keeps only the
     * first one added. Because the source is a HashSet, which of them is kept is not predictable.
     */
    public Iterator getSortedServiceDefinitionIterator() {
        Comparator<ServiceDefinition> serviceComparator = new Comparator<ServiceDefinition>() {

            public int compare(ServiceDefinition def1, ServiceDefinition def2) {
                return def1.getService().compareTo(def2.getService());
            }

        };

        Set<ServiceDefinition> tempSet = new TreeSet<ServiceDefinition>(serviceComparator);
        tempSet.addAll(getServiceDefinitions());
        return tempSet.iterator();
    }

    private Set<ServiceDefinition> getServiceDefinitions() {
        Set<ServiceDefinition> result = new HashSet<ServiceDefinition>();
        for (Iterator<PackageMetaInfo> iter = packages.values().iterator(); iter.hasNext();) {
            PackageMetaInfo each = iter.next();
            result.addAll(each.getServiceDefinitions());
        }
        return result;
    }

    /** Iterator over the service definitions, in no particular order. */
    public Iterator<ServiceDefinition> getServiceDefinitionIterator() {
        // Iteration order is the HashSet's.
        return getServiceDefinitions().iterator();
    }

    public void addService(ServiceDefinition newDefinition) {
        String className = newDefinition.getClassName();
        // The package is the class name up to its last dot, so "a.b.FooService" gives "a.b". A
        // class name with no dot makes lastIndexOf return -1, and substring(0, -1) then throws
        // StringIndexOutOfBoundsException.
        String packageName = className.substring(0, className.lastIndexOf('.'));
        PackageMetaInfo thePackage = getPackage(packageName);
        thePackage.addService(newDefinition);
    }

    public void addMaintenanceExtension(MaintenanceExtensionDefinition newDef) {
        PackageMetaInfo thePackage = getPackage(newDef.getPackageName());
        thePackage.addMaintenanceExtension(newDef);
    }

    public void addCodeDescriptionQuery(CodeDescriptionQueryDefinition def) {
        String className = def.getClassName();
        // Derives the package the same way as addService, with the same exception for a class name
        // with no dot.
        String packageName = className.substring(0, className.lastIndexOf('.'));
        PackageMetaInfo thePackage = getPackage(packageName);
        thePackage.addCodeDescriptionQuery(def);
    }

    public Map<String, CodeDescriptionQueryDefinition> getCodeDescriptionQueries() {
        Map<String, CodeDescriptionQueryDefinition> result =
                new HashMap<String, CodeDescriptionQueryDefinition>();
        for (Iterator<PackageMetaInfo> iter = packages.values().iterator(); iter.hasNext();) {
            PackageMetaInfo each = iter.next();
            each.addCodeDescriptionQueries(result);
        }
        return result;
    }

    public Map<String, LookupFieldDefinition> getLookupFieldClasses() {
        // The live map, not a copy; changes made by callers change what is saved.
        return lookupFieldClasses;
    }

    /**
     * Clears the business object and service definitions of the given package, if it is known. Other
     * definitions of the package are kept.
     * 
     */
    public void removeDefinitionsForPackage(String packageName) {
        // Unlike getPackage, an unknown name returns without creating an empty package entry.
        PackageMetaInfo thePackage = packages.get(packageName);
        if (thePackage == null) {
            return;
        }
        thePackage.clearBusinessObjectAndServiceDefinitions();
    }

    public Set<BatchJobDefinition> getBatchJobs() {
        Set<BatchJobDefinition> result = new HashSet<BatchJobDefinition>();
        for (Iterator<PackageMetaInfo> iter = packages.values().iterator(); iter.hasNext();) {
            PackageMetaInfo each = iter.next();
            each.addBatchJobs(result);
        }
        return result;
    }

    private void savePackageContextFile(File pathPrefix, String packageName,
            PackageMetaInfo packageMetaInfo) {
        // Dots become directory levels, so "com.x.domain" ends up as com/x/domain under
        // pathPrefix. mkdirs creates any missing parents, and its result is not checked.
        File outputDir = new File(pathPrefix, packageName.replace('.', '/'));
        outputDir.mkdirs();
        File outFile = new File(outputDir, Constants.PACKAGE_METAINFO_FILE_NAME);
        ContextLoader.serializeDataToStream(packageMetaInfo, outFile);
    }

    /**
     * Writes a context file for each non-empty package, then the application-level context file.
     */
    public void emitFiles(String applicationName, File pathPrefix) {
        // Per-package files are written first, and the application-level file is written last.
        // saveToStream prunes the empty packages that this loop skips.
        for (Iterator iter = packages.entrySet().iterator(); iter.hasNext();) {
            Map.Entry eachEntry = (Map.Entry) iter.next();
            String eachPackageName = (String) eachEntry.getKey();
            PackageMetaInfo eachPackage = (PackageMetaInfo) eachEntry.getValue();
            if (eachPackage.isEmpty()) {
                continue;
            }
            // Each package is prepared before it is serialized.
            eachPackage.prepareToStore();
            savePackageContextFile(pathPrefix, eachPackageName, eachPackage);
        }
        saveToStream(applicationName, pathPrefix);
    }

    /**
     * Fetches an existing definition if available, returning null if not.
     * 
     */
    public CobolAlgorithmInterfaceDefinition getExistingCobolAlgorithmDefinition(
            AlgorithmSpotDefinition spotDefinition) {
        // If the spot's package is known here, the definition is stored on the spot itself;
        // otherwise it is looked up in the common extension map by interface name. Nothing is
        // created, so the result is null when neither place holds one.
        PackageMetaInfo thePackage = packages.get(spotDefinition.getPackageName());
        String algSpotInterface = spotDefinition.getInterfaceName();
        if (thePackage == null) {
            return cobolAlgorithmInterfaceExtensions.get(algSpotInterface);
        }
        return spotDefinition.getCobolInterfaceDefinition();

    }

    /**
     * Uses the same lookup as getExistingCobolAlgorithmDefinition but creates a definition when
     * none is found. For an unknown package, the new definition is stored in the extension map
     * under the interface name, so repeated calls return the same instance and saveToStream writes
     * it out. For a known package, it is attached to the spot.
     */
    public CobolAlgorithmInterfaceDefinition getOrCreateCobolAlgorithmDefinition(
            AlgorithmSpotDefinition spotDefinition) {
        PackageMetaInfo thePackage = packages.get(spotDefinition.getPackageName());
        String algSpotInterface = spotDefinition.getInterfaceName();
        if (thePackage == null) {
            // No package for the spot: the definition goes out with the common data file
            CobolAlgorithmInterfaceDefinition existingDef =
                    cobolAlgorithmInterfaceExtensions.get(algSpotInterface);
            if (existingDef != null) {
                return existingDef;
            }
            // else not found, create it.
            CobolAlgorithmInterfaceDefinition newDef =
                    new CobolAlgorithmInterfaceDefinition(algSpotInterface);
            cobolAlgorithmInterfaceExtensions.put(algSpotInterface, newDef);
            return newDef;

        }
        CobolAlgorithmInterfaceDefinition result = spotDefinition.getCobolInterfaceDefinition();
        if (result != null) {
            return result;
        }
        result = new CobolAlgorithmInterfaceDefinition(algSpotInterface);
        spotDefinition.setCobolInterfaceDefinition(result);
        return result;
    }

    /** Not copied - a live view of the extensions, so change at your own risk. */
    public Collection<CobolAlgorithmInterfaceDefinition> getCobolAlgorithmInterfaceExtensions() {
        // The values view reflects later additions, and removing through it removes from the map.
        return cobolAlgorithmInterfaceExtensions.values();
    }

}
