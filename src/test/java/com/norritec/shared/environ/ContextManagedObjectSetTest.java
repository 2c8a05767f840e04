/*
 * Builds a ContextManagedObjectSet holding a definition of each kind, writes it as XML files into
 * a temporary folder and loads it back through the thread's context class loader, checking that
 * definitions, their nested data and derived names survive the round trip. emitFiles writes an
 * index, contextManagedObjects.xml, naming the packages, plus one packageMetaInfo.xml per
 * non-empty package. Further tests cover lookup fields found from base names and checked against
 * lookups stored in the files, loading when a package file is missing, COBOL algorithm interfaces
 * for known and unknown spots, and collapsing duplicate business objects.
 */
package com.norritec.shared.environ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norritec.shared.annotations.BatchJobAnnotation;
import com.norritec.shared.annotations.BatchJobSoftParameterAnnotation;
import com.norritec.shared.annotations.ChildAnnotation;
import com.norritec.shared.annotations.CodeDescriptionQueryAnnotation;
import com.norritec.shared.annotations.DataElementAnnotation;
import com.norritec.shared.annotations.DataElementChild;
import com.norritec.shared.annotations.DataFieldAnnotation;
import com.norritec.shared.annotations.ListAnnotation;
import com.norritec.shared.annotations.ListFieldAnnotation;
import com.norritec.shared.annotations.MaintenanceExtensionAnnotation;
import com.norritec.shared.annotations.PageMaintenanceAnnotation;
import com.norritec.shared.annotations.ToDoCreationAnnotation;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.context.ResourceLoader;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J24 and J25: definitions of every kind are emitted to files and loaded back from the class path.
 */
class ContextManagedObjectSetTest {

    /**
     * Emitted files land under com/norritec/testapp/domain, the folder the assertions below read.
     */
    private static final String APP = "testapp";

    private static final String DOMAIN = "com.norritec.testapp.domain.";

    private static final String LOOKUP = "com.norritec.testapp.api.lookup.";

    /**
     * A new folder for each test method, since the field is not static.
     */
    @TempDir
    File dir;

    private static EntityDefinition entity(String name, String pkg) {
        EntityData data = new EntityData();
        data.setName(name);
        data.setPackageName(DOMAIN + pkg);
        // The table name is CI_ plus the upper-cased name, so "account" gives CI_ACCOUNT, as the
        // load test checks.
        data.setTableName("CI_" + name.toUpperCase());
        return (EntityDefinition) data.createBusinessObjectDefinition();
    }

    private static AlgorithmSpotDefinition spot(String pkg, String interfaceName, String entityValue) {
        AlgorithmSpotDefinition spot = new AlgorithmSpotDefinition();
        spot.setPackageName(pkg);
        spot.setInterfaceName(interfaceName);
        spot.addAlgorithmEntityValue(entityValue);
        return spot;
    }

    /** One definition of every kind, in the packages acct, alg and cobol. */
    private static ContextManagedObjectSet fullSet() {
        ContextManagedObjectSet set = new ContextManagedObjectSet();
        EntityDefinition account = entity("account", "acct");
        ChildAnnotation child = new ChildAnnotation();
        child.setCollectionName("persons");
        account.getEntityData().setChildCollections(new ChildAnnotation[] {child});
        set.addBusinessObject(account);

        BatchJobAnnotation job = new BatchJobAnnotation();
        BatchJobSoftParameterAnnotation param = new BatchJobSoftParameterAnnotation();
        param.setName("maxErrors");
        param.setType("integer");
        job.setSoftParameters(new BatchJobSoftParameterAnnotation[] {param});
        ToDoCreationAnnotation toDo = new ToDoCreationAnnotation();
        toDo.setDrillKeyEntity("account");
        toDo.setSortKeys(new String[] {"accountId"});
        job.setToDoCreation(toDo);
        BatchJobDefinition batchJob = new BatchJobDefinition(job);
        batchJob.setName("billRun");
        batchJob.setPackageName(DOMAIN + "acct");
        set.addBatchJob(batchJob);
        // The batch job is registered both as a batch job and as a business object; the load test
        // finds it in each place.
        set.addBusinessObject(batchJob);

        PageMaintenanceAnnotation page = new PageMaintenanceAnnotation();
        page.setService("CILZACCT");
        DataElementAnnotation body = new DataElementAnnotation();
        // The list field "persons" in the body is matched by name to the ListAnnotation below.
        body.setContents(new DataElementChild[] {new DataFieldAnnotation("accountId"), new ListFieldAnnotation("persons")});
        page.setBody(body);
        ListAnnotation list = new ListAnnotation();
        list.setName("persons");
        list.setSize("5");
        // "desc" in the order clause is what makes isDescending("p.name") true after loading.
        list.setOrderBy("p.name desc");
        list.setBody(new DataElementAnnotation());
        list.getBody().setContents(new DataElementChild[] {new DataFieldAnnotation("personId")});
        page.setLists(new ListAnnotation[] {list});
        PageMaintenanceDefinition pageDef = new PageMaintenanceDefinition();
        pageDef.setData(page);
        pageDef.setClassName(DOMAIN + "acct.AccountMaintenance");
        set.addService(pageDef);

        MaintenanceExtensionAnnotation extension = new MaintenanceExtensionAnnotation();
        extension.setServiceName("CILZACCT");
        MaintenanceExtensionDefinition extensionDef = new MaintenanceExtensionDefinition();
        extensionDef.setData(extension);
        extensionDef.setClassName(DOMAIN + "acct.AccountExtension");
        set.addMaintenanceExtension(extensionDef);

        CodeDescriptionQueryAnnotation query = new CodeDescriptionQueryAnnotation();
        query.setProgramName("CIPZCDQ");
        CodeDescriptionQueryDefinition queryDef = new CodeDescriptionQueryDefinition();
        queryDef.setAnnotation(query);
        queryDef.setClassName(DOMAIN + "acct.AccountQuery");
        set.addCodeDescriptionQuery(queryDef);

        ExternalSchemaMDValidatorDefinition validator = new ExternalSchemaMDValidatorDefinition();
        validator.setClassName(DOMAIN + "acct.AccountValidator");
        validator.setPackageName(DOMAIN + "acct");
        validator.setNameSpaceURI("urn:account");
        set.addSchemaValidator(validator);

        AlgorithmSpotDefinition priceSpot = spot(DOMAIN + "alg", DOMAIN + "alg.PriceSpot", "PRIC");
        // PriceSpot is registered as a spot, so its COBOL interface is kept on the spot. OtherSpot
        // is not registered, so its interface becomes an extension.
        set.addAlgorithmSpot(priceSpot);
        set.getOrCreateCobolAlgorithmDefinition(priceSpot);
        set.getOrCreateCobolAlgorithmDefinition(spot("com.norritec.other", "com.norritec.other.OtherSpot", "OTHR"));
        AlgorithmComponentDefinition component = new AlgorithmComponentDefinition();
        component.setName("priceCalculation");
        component.setPackageName(DOMAIN + "alg");
        set.addAlgorithmComponent(component);

        CobolCopyDefinition copybook = new CobolCopyDefinition();
        copybook.setCopyName("CICZACCT");
        copybook.setPackageName(DOMAIN + "cobol");
        CobolFieldDefinition field = new CobolFieldDefinition();
        field.setName("ACCT-ID");
        field.setJavaType(CobolFieldDefinition.JAVA_TYPE_STRING);
        // Written as "010", the length is expected to load back as "10".
        field.setLength("010");
        copybook.addField(field);
        CobolProgramDefinition program = new CobolProgramDefinition();
        program.setProgramName("CIPZACCT");
        program.setName("accountProgram");
        program.setPackageName(DOMAIN + "cobol");
        program.addCopybook(copybook);
        // The copybook is registered on its own as well as through the program that references it.
        set.addCobolCopybook(copybook);
        set.addCobolProgram(program);
        return set;
    }

    /** Runs the action with the folder on the thread's context class loader, as the program reads it. */
    private static <T> T onClassPath(File folder, Supplier<T> action) {
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        // The folder is searched after the previous loader, its parent. The new loader is closed
        // when the action returns, and the previous one is put back in finally even if the action
        // throws.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {folder.toURI().toURL()}, old)) {
            thread.setContextClassLoader(loader);
            return action.get();
        } catch (IOException e) {
            // MalformedURLException from toURL and a failed close are both IOExceptions, rethrown
            // unchecked so the helper fits a Supplier.
            throw new UncheckedIOException(e);
        } finally {
            thread.setContextClassLoader(old);
        }
    }

    private static Map<String, String> lookups(String... fieldAndBaseNames) {
        Map<String, String> result = new HashMap<String, String>();
        // Pairs are read as field name then base name; an odd count runs past the array and
        // throws.
        for (int i = 0; i < fieldAndBaseNames.length; i += 2) {
            result.put(fieldAndBaseNames[i], fieldAndBaseNames[i + 1]);
        }
        return result;
    }

    private static <T> List<T> list(Iterator<T> iterator) {
        List<T> result = new ArrayList<T>();
        iterator.forEachRemaining(result::add);
        return result;
    }

    @Test
    void j24EmitWritesOneFilePerNonEmptyPackage() throws Exception {
        ContextManagedObjectSet set = fullSet();
        // Added and then removed, so the gone package must get neither a file nor an index entry.
        set.addBusinessObject(entity("gone", "gone"));
        set.removeDefinitionsForPackage(DOMAIN + "gone");

        set.emitFiles(APP, dir);

        for (String pkg : new String[] {"acct", "alg", "cobol"}) {
            assertTrue(new File(dir, "com/norritec/testapp/domain/" + pkg + "/packageMetaInfo.xml").isFile(), pkg);
        }
        assertFalse(new File(dir, "com/norritec/testapp/domain/gone/packageMetaInfo.xml").exists());
        String index = Files.readString(new File(dir, "com/norritec/testapp/domain/contextManagedObjects.xml").toPath());
        assertTrue(index.contains(DOMAIN + "acct") && index.contains(DOMAIN + "cobol"), index);
        assertFalse(index.contains(DOMAIN + "gone"), index);

        // No package lies under com.norritec.demo, so its domain folder is made whole.
        set.emitFiles("demo", new File(dir, "demo"));
        assertTrue(new File(dir, "demo/com/norritec/demo/domain/contextManagedObjects.xml").isFile());
    }

    @Test
    void j25LoadGivesBackTheDefinitionsAndDiscoversLookups() {
        fullSet().emitFiles(APP, dir);

        // Base names are mapped to interfaces in the lookup package, so "status" gives
        // StatusLookup. The assertions below expect STATUS_FLG and PRIO_FLG to be found and
        // OTHER_FLG not.
        ContextManagedObjectSet set = onClassPath(dir, () -> ContextManagedObjectSet.loadAllContextManagedObjects(APP,
                lookups("STATUS_FLG", "status", "PRIO_FLG", "priority", "OTHER_FLG", "other")));

        List<BusinessObjectDefinition> objects = list(set.getBusinessObjectDefinitionIterator());
        // The loaded business objects come back in this order: the COBOL program, the entity, then
        // the batch job. accountProgram gives AccountProgram_Impl, while billRun gives BillRun
        // with no suffix.
        assertEquals("AccountProgram_Impl", objects.get(0).getImplementationClassName());
        EntityDefinition account = (EntityDefinition) objects.get(1);
        assertEquals("CI_ACCOUNT", account.getTableName());
        assertEquals("persons", account.getEntityData().getChildCollections().get(0).getCollectionName());
        assertEquals("BillRun", objects.get(2).getImplementationClassName());
        assertEquals(3, objects.size());
        PageMaintenanceDefinition page = (PageMaintenanceDefinition) set.getSortedServiceDefinitionIterator().next();
        ListDefinition persons = page.getBody().getList("persons");
        assertTrue(persons.isDescending("p.name"));
        assertEquals("personId", persons.getBody().getFieldNames().get(0).getName());
        assertEquals(DOMAIN + "acct.AccountExtension", set.getMaintenanceExtensions().get("CILZACCT").getExtensionClassName());
        assertEquals(DOMAIN + "acct.AccountQuery", set.getCodeDescriptionQueries().get("CIPZCDQ").getClassName());
        assertEquals("urn:account", set.getSchemaValidators().get(0).getNameSpaceURI());
        assertEquals("PriceCalculation_Impl", set.getAlgorithmComponents().iterator().next().getImplementationClassName());
        BatchJobDefinition batchJob = set.getBatchJobs().iterator().next();
        // The soft parameter type "integer" loads as java.math.BigInteger.
        assertEquals("java.math.BigInteger", batchJob.getSoftParameters().get(0).getReturnType());
        // The to-do sort key accountId comes back as the first to-do property.
        assertEquals("accountId", batchJob.getToDoProperties().get(0).getName());
        assertEquals("10", set.getCobolCopybooks().get("CICZACCT").getFieldDefinitions().get(0).getLength());
        assertEquals("CICZACCT", set.getCobolPrograms().get("CIPZACCT").getCopybookDefinitions().get(0).getCopyName());

        // Spots are keyed by their algorithm entity value, here PRIC.
        AlgorithmSpotDefinition priceSpot = set.getAlgorithmSpots().get("PRIC");
        assertEquals(DOMAIN + "alg.PriceSpot", set.getExistingCobolAlgorithmDefinition(priceSpot).getInterfaceName());
        AlgorithmSpotDefinition otherSpot = spot("com.norritec.other", "com.norritec.other.OtherSpot", "OTHR");
        // otherSpot is a new object, yet the loaded extension is found for it and getOrCreate
        // returns that same instance instead of adding another.
        assertSame(set.getExistingCobolAlgorithmDefinition(otherSpot), set.getOrCreateCobolAlgorithmDefinition(otherSpot));
        assertNotNull(set.getExistingCobolAlgorithmDefinition(otherSpot));

        Map<String, LookupFieldDefinition> lookups = set.getLookupFieldClasses();
        assertEquals(LOOKUP + "StatusLookup", lookups.get("STATUS_FLG").getInterfaceName());
        assertEquals(LOOKUP + "StatusLookup_Impl", lookups.get("STATUS_FLG").getManualImplementationClassName());
        assertEquals(LOOKUP + "PriorityLookup", lookups.get("PRIO_FLG").getInterfaceName());
        // A manual implementation class is reported for status but not for priority.
        assertNull(lookups.get("PRIO_FLG").getManualImplementationClassName());
        assertFalse(lookups.containsKey("OTHER_FLG"));
    }

    /** Emits a set holding one specified lookup definition, then loads it with the given lookup. */
    private ContextManagedObjectSet loadSpecified(String field, String baseName, String interfaceName, String implClass) {
        ContextManagedObjectSet set = new ContextManagedObjectSet();
        set.addBusinessObject(entity("account", "acct"));
        LookupFieldDefinition specified = new LookupFieldDefinition();
        specified.setFieldName(field);
        specified.setInterfaceName(interfaceName);
        specified.setManualImplementationClassName(implClass);
        // Put straight into the lookup map, so the definition is written into the emitted files as
        // a specified lookup.
        set.getLookupFieldClasses().put(field, specified);
        // The subfolder is named by the number of entries already in dir, "0" on the first call
        // and "1" on the next, so each call within a test writes to a fresh folder.
        File folder = new File(dir, String.valueOf(dir.list().length));
        set.emitFiles(APP, folder);
        // The field in the base names carries blanks, which the loader trims.
        return onClassPath(folder,
                () -> ContextManagedObjectSet.loadAllContextManagedObjects(APP, lookups(field + "  ", baseName)));
    }

    private void assertRaises(String message, Supplier<?> action) {
        // Passes when a LoggedException is thrown and its message contains the given text.
        LoggedException e = assertThrows(LoggedException.class, action::get);
        assertTrue(e.getMessage().contains(message), e.getMessage());
    }

    @Test
    void specifiedLookupDefinitionsAreCheckedAgainstTheDiscoveredOnes() {
        String custom = LOOKUP + "CustomStatusLookup";
        Map<String, LookupFieldDefinition> lookups =
                loadSpecified("PRIO_FLG", "priority", LOOKUP + "PriorityLookup", custom).getLookupFieldClasses();
        // The specified implementation is kept for priority. Only PRIO_FLG is present, since only
        // its base name is passed.
        assertEquals(custom, lookups.get("PRIO_FLG").getManualImplementationClassName());
        assertEquals(1, lookups.size());

        // status already has a manual implementation on the class path, so specifying another one
        // is ambiguous.
        assertRaises("ambiguous", () -> loadSpecified("STATUS_FLG", "status", LOOKUP + "StatusLookup", custom));
        // No interface is found for the base name "none", so a specified implementation is
        // rejected.
        assertRaises("yet no interface", () -> loadSpecified("NONE_FLG", "none", LOOKUP + "NoneLookup", custom));
        // The specified interface must equal the one discovered for the base name.
        assertRaises("should be the same", () -> loadSpecified("PRIO_FLG", "priority", LOOKUP + "StatusLookup", custom));
        // The specified implementation class must exist.
        assertRaises("does not exist", () -> loadSpecified("PRIO_FLG", "priority", LOOKUP + "PriorityLookup",
                LOOKUP + "MissingLookup"));
    }

    @Test
    void aPackageThatFailsToLoadAbortsOnlyWhenAllPackagesMustLoad() {
        fullSet().emitFiles(APP, dir);
        // assertTrue confirms the cobol package file existed before it was deleted.
        assertTrue(new File(dir, "com/norritec/testapp/domain/cobol/packageMetaInfo.xml").delete());
        File index = new File(dir, "com/norritec/testapp/domain/contextManagedObjects.xml");

        onClassPath(dir, () -> {
            assertRaises("Unable to load metadata for package " + DOMAIN + "cobol", () -> load(index, true));
            // The lenient load skips the missing package: no COBOL programs, while the alg package
            // still yields its one spot.
            ContextManagedObjectSet available = load(index, false);
            assertTrue(available.getCobolPrograms().isEmpty());
            assertEquals(1, available.getAlgorithmSpots().size());
            // An application with no index loads as an empty set rather than throwing.
            assertFalse(ContextManagedObjectSet.loadAllContextManagedObjects("noapp", lookups())
                    .getBusinessObjectDefinitionIterator().hasNext());
            return null;
        });
    }

    private static ContextManagedObjectSet load(File index, boolean all) {
        ContextManagedObjectSet set = new ContextManagedObjectSet();
        // A stream whose available() is 0 before its end, as a channel's is.
        try (InputStream in = Channels.newInputStream(
                Channels.newChannel(new ByteArrayInputStream(Files.readAllBytes(index.toPath()))))) {
            if (all) {
                set.loadFromStream(APP, in, lookups());
            } else {
                // The lenient variant takes the class loader explicitly; the current loader is the
                // one onClassPath installed.
                set.loadFromStreamWhatsAvailable(APP, in, ResourceLoader.getCurrentLoader(), lookups());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return set;
    }

    @Test
    void cobolAlgorithmInterfacesAreCreatedOnTheSpotOrAsExtensions() {
        ContextManagedObjectSet set = new ContextManagedObjectSet();
        AlgorithmSpotDefinition known = spot(DOMAIN + "alg", DOMAIN + "alg.PriceSpot", "PRIC");
        set.addAlgorithmSpot(known);
        AlgorithmSpotDefinition unknown = spot("com.norritec.other", "com.norritec.other.OtherSpot", "OTHR");
        // Neither spot has an interface before getOrCreate is called.
        assertNull(set.getExistingCobolAlgorithmDefinition(known));
        assertNull(set.getExistingCobolAlgorithmDefinition(unknown));

        CobolAlgorithmInterfaceDefinition onSpot = set.getOrCreateCobolAlgorithmDefinition(known);
        // For a registered spot the interface is stored on the spot itself, and a repeated call
        // returns the same instance.
        assertSame(onSpot, known.getCobolInterfaceDefinition());
        assertSame(onSpot, set.getOrCreateCobolAlgorithmDefinition(known));
        CobolAlgorithmInterfaceDefinition extension = set.getOrCreateCobolAlgorithmDefinition(unknown);
        // An unregistered spot's interface becomes the only extension.
        assertEquals(Arrays.asList(extension), new ArrayList<>(set.getCobolAlgorithmInterfaceExtensions()));
        assertSame(extension, set.getExistingCobolAlgorithmDefinition(unknown));
    }

    @Test
    void businessObjectsOfTheSameKindPackageAndNameCollapse() {
        ContextManagedObjectSet set = new ContextManagedObjectSet();
        set.addBusinessObject(entity("account", "acct"));
        // The second entity has the same kind, package and name, so it collapses into the first.
        set.addBusinessObject(entity("account", "acct"));
        set.addBusinessObject(entity("account", "other"));
        ComponentDefinition component = new ComponentDefinition();
        component.setName("account");
        component.setPackageName(DOMAIN + "acct");
        // Same package and name as the first entity, but a different kind, so it is kept; with the
        // entity in the other package that makes three.
        set.addBusinessObject(component);
        assertEquals(3, list(set.getBusinessObjectDefinitionIterator()).size());
    }
}
