/*
 * Tests that page maintenance, list, search, maintenance extension and code-description query
 * definitions are filled from annotation beans. Page maintenance setData resolves the list
 * references in its body against the lists the annotation declares, turns default values into maps
 * keyed by value, and checks header fields. A local visitor walks the resulting contents so that
 * their order and nesting can be compared as strings. setClassName comes after setData and
 * supplies the package and unqualified class name, and errors surface as LoggedException with the
 * offending name in the message.
 */
package com.norritec.shared.environ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norritec.shared.annotations.DataElementAnnotation;
import com.norritec.shared.annotations.DataElementChild;
import com.norritec.shared.annotations.DataFieldAnnotation;
import com.norritec.shared.annotations.EntityCodeDescriptionQueryAnnotation;
import com.norritec.shared.annotations.FieldGroupAnnotation;
import com.norritec.shared.annotations.JavaNameValueAnnotation;
import com.norritec.shared.annotations.KeyValueAnnotation;
import com.norritec.shared.annotations.LimitedLookupCodeDescriptionQueryAnnotation;
import com.norritec.shared.annotations.ListAnnotation;
import com.norritec.shared.annotations.ListFieldAnnotation;
import com.norritec.shared.annotations.MaintenanceExtensionAnnotation;
import com.norritec.shared.annotations.PageMaintenanceAnnotation;
import com.norritec.shared.annotations.RowFieldAnnotation;
import com.norritec.shared.annotations.SearchServiceAnnotation;
import com.norritec.shared.common.LoggedException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * J26: service definitions built from annotation beans.
 */
class PageMaintenanceDefinitionTest {

    /**
     * Shared by page bodies, group contents and list bodies.
     */
    private static DataElementAnnotation body(DataElementChild... contents) {
        DataElementAnnotation body = new DataElementAnnotation();
        body.setContents(contents);
        return body;
    }

    /**
     * Each list gets size "10", which ListDefinition reports as the int 10.
     */
    private static ListAnnotation list(String name, DataElementChild... contents) {
        ListAnnotation list = new ListAnnotation();
        list.setName(name);
        list.setSize("10");
        list.setBody(body(contents));
        return list;
    }

    /**
     * cobolName may be null, as in the extension defaults below.
     */
    private static JavaNameValueAnnotation nameValue(String name, String value, String cobolName) {
        JavaNameValueAnnotation nameValue = new JavaNameValueAnnotation();
        nameValue.setName(name);
        nameValue.setValue(value);
        nameValue.setCobolName(cobolName);
        return nameValue;
    }

    private static ListFieldAnnotation listRef(String name, String owner, String property) {
        ListFieldAnnotation ref = new ListFieldAnnotation(name);
        ref.setOwner(owner);
        ref.setProperty(property);
        return ref;
    }

    /** Writes each content entry as kind:name, descending into lists and groups, as a caller's visitor would. */
    private static final class Lister implements DefinitionVisitor {
        /**
         * Entries in the order visited, so nesting shows as sequence.
         */
        final List<String> seen = new ArrayList<String>();

        /**
         * Each element dispatches to the matching visit method through acceptVisitor, which is how
         * groups and list bodies recurse.
         */
        void visitAll(ContentContainingDefinition definition) {
            for (DefinitionVisitee each : definition.getContents()) {
                each.acceptVisitor(this);
            }
        }

        public void visitField(FieldDefinition field) {
            // ListFieldDefinition is a FieldDefinition, so instanceof separates fields inside list
            // bodies; the override name makes the renamed field print acctId.
            seen.add((field instanceof ListFieldDefinition ? "listField:" : "field:") + field.getOverrideFieldName());
        }

        public void visitRow(RowDefinition row) {
            // The expected "row0:person" has index 0 though the row is the second body entry, and
            // takes its name from the row's entity.
            seen.add("row" + row.getIndex() + ":" + row.getName());
        }

        public void visitGroup(GroupDefinition group) {
            seen.add("group:" + group.getName());
            visitAll(group);
        }

        public void visitListDefinition(ListDefinition list) {
            seen.add("list:" + list.getName() + "@" + list.getOwner() + "." + list.getProperty());
            // Visiting the body right after the list header puts nested entries directly after
            // their list.
            visitAll(list.getBody());
        }
    }

    @Test
    void j26PageMaintenanceSetDataBuildsBodyListsDefaultsAndActions() {
        PageMaintenanceAnnotation annotation = new PageMaintenanceAnnotation();
        annotation.setService("CILZACCT");
        annotation.setProgram("CIPZACCT");
        annotation.setSecured(false);
        // Visitor output uses the override name acctId, not accountId.
        DataFieldAnnotation renamed = new DataFieldAnnotation("accountId");
        renamed.setOverrideFieldName("acctId");
        FieldGroupAnnotation group = new FieldGroupAnnotation();
        group.setName("notesGroup");
        group.setContents(new DataElementChild[] {listRef("notes", "person", "notes")});
        RowFieldAnnotation row = new RowFieldAnnotation();
        row.setEntity("person");
        // Body order is field, row, list reference, group, and the visitor output keeps that
        // order.
        annotation.setBody(body(renamed, row, new ListFieldAnnotation("persons"), group));
        // "unused" is declared but never referenced; "persons" nests a reference to "phones" and a
        // personId field that becomes a list field.
        annotation.setLists(new ListAnnotation[] {list("unused"), list("persons", new ListFieldAnnotation("phones"),
                new DataFieldAnnotation("personId")), list("notes"), list("phones")});
        // Each default is keyed by its value; the names feed both the capitalized and constant
        // forms checked below.
        annotation.setDefaultValues(new JavaNameValueAnnotation[] {nameValue("one", "1", "ONE"),
                nameValue("maxRowCount", "2", "MAX")});
        // getDefaultForAdd returns the value of this pair, "1".
        annotation.setDefaultForAddValue(new KeyValueAnnotation("add", "1"));
        // With actions listed, only those are allowed; the next test shows that with none set,
        // delete is allowed.
        annotation.setActions(new String[] {"add"});
        annotation.setModules(new String[] {"billing"});
        // Header fields can mix a bare name string with a DataFieldAnnotation.
        annotation.setHeaderFields(new Object[] {"accountId", new DataFieldAnnotation("personId")});

        PageMaintenanceDefinition page = new PageMaintenanceDefinition();
        page.setData(annotation);
        // Split at the last dot into the package and the unqualified name asserted below.
        page.setClassName("com.norritec.testapp.domain.acct.AccountMaintenance");

        Lister lister = new Lister();
        lister.visitAll(page.getBody());
        // Expected walk: "persons" expands to its body, "phones" and personId, before the group,
        // which holds the notes reference.
        assertEquals(Arrays.asList("field:acctId", "row0:person", "list:persons@person.null", "list:phones@null.null",
                "listField:personId", "group:notesGroup", "list:notes@person.notes"), lister.seen);
        List<String> allLists = new ArrayList<String>();
        page.getAllListsRecursively().forEach(each -> allLists.add(each.getName()));
        // Only referenced lists appear, unused is absent, and in this case they come in name
        // order, not the order found.
        assertEquals(Arrays.asList("notes", "persons", "phones"), allLists);
        assertEquals(Map.of("1", "One", "2", "MaxRowCount"), page.getDefaultValues());
        // Constants are upper snake case: maxRowCount gives MAX_ROW_COUNT, one gives ONE.
        assertEquals(Map.of("1", "ONE", "2", "MAX_ROW_COUNT"), page.getJavaDefaultConstants());
        // The COBOL map is keyed by value too, so "2" gives the cobolName MAX.
        assertEquals("MAX", page.getCobolDefaultValues().get("2"));
        assertEquals("1", page.getDefaultForAdd());
        assertTrue(page.isAllowed("add"));
        assertFalse(page.isAllowed("delete"));
        assertFalse(page.isSecured());
        assertEquals(Arrays.asList("billing"), page.getModules());
        assertEquals("personId", page.getAllHeaderFields().get(1).getName());
        assertEquals("AccountMaintenance", page.getUnqualifiedClassName());
        assertEquals("com.norritec.testapp.domain.acct", page.getPackageName());
    }

    @Test
    void pageMaintenanceRaisesForUnknownListsAndRepeatedHeaderFields() {
        PageMaintenanceAnnotation annotation = new PageMaintenanceAnnotation();
        annotation.setService("CILZACCT");
        // "missing" matches no declared list, so setData throws with that name in the message.
        annotation.setBody(body(new ListFieldAnnotation("missing")));
        annotation.setLists(new ListAnnotation[] {list("other")});
        PageMaintenanceDefinition page = new PageMaintenanceDefinition();
        LoggedException e = assertThrows(LoggedException.class, () -> page.setData(annotation));
        assertTrue(e.getMessage().contains("missing"), e.getMessage());

        // The same definition is reused after the failed call, and this setData succeeds.
        annotation.setBody(body(new DataFieldAnnotation("accountId")));
        annotation.setHeaderFields(new Object[] {"accountId"});
        page.setData(annotation);
        page.setClassName("com.norritec.testapp.domain.acct.AccountMaintenance");
        // No actions set allows delete, and no default-for-add pair gives null.
        assertTrue(page.isAllowed("delete"));
        assertNull(page.getDefaultForAdd());
        FieldDefinition key = new FieldDefinition();
        key.setData(new DataFieldAnnotation("accountId"));
        // The key header list accepts additions, and a key field named like the header field
        // accountId makes the combined list throw.
        page.getKeyHeaderFields().add(key);
        assertThrows(LoggedException.class, page::getAllHeaderFields);
    }

    @Test
    void j26ListDefinitionParsesOrderByAndNamesItsService() {
        ListAnnotation annotation = list("persons");
        // Splitting ignores commas inside parentheses and optional spaces after commas; a trailing
        // asc or desc sets direction and is removed, and no word means ascending.
        annotation.setOrderBy("coalesce(p.a,p.b) desc, p.c asc,p.d");
        annotation.setProgram("CIPTABCD");
        ListDefinition list = new ListDefinition();
        list.setData(annotation, null);
        assertEquals(Arrays.asList("coalesce(p.a,p.b)", "p.c", "p.d"), list.getOrderBy());
        assertTrue(list.isDescending("coalesce(p.a,p.b)"));
        assertFalse(list.isDescending("p.c"));
        // With no service set it comes from the program: "CIPTABCD" gives "CILTABCD", differing
        // only in the third letter.
        assertEquals("CILTABCD", list.getService());
        assertEquals(10, list.getSize());
        // The default list class when neither a specific parent class nor a list name is set.
        assertEquals("SimpleEntityList", list.getListClassName());
        assertFalse(list.hasSpecificParentClassNameOrListName());

        annotation.setService("CILZPERS");
        // "down" is not a known direction, so setData throws naming it.
        annotation.setOrderBy("p.a down");
        ListDefinition named = new ListDefinition();
        LoggedException e = assertThrows(LoggedException.class, () -> named.setData(annotation, null));
        assertTrue(e.getMessage().contains("down"), e.getMessage());
        annotation.setOrderBy(null);
        named.setData(annotation, null);
        // An explicit service is used as given.
        assertEquals("CILZPERS", named.getService());
    }

    @Test
    void j26SearchExtensionAndCodeDescriptionQueryDefinitions() {
        SearchServiceAnnotation search = new SearchServiceAnnotation();
        search.setService("CILZSRCH");
        search.setLanguageDependent(true);
        SearchServiceDefinition searchDef = new SearchServiceDefinition();
        searchDef.setData(search);
        searchDef.setClassName("com.norritec.testapp.domain.acct.AccountSearch");
        assertEquals("CILZSRCH", searchDef.getService());
        assertTrue(searchDef.isLanguageDependent());
        assertEquals("com.norritec.testapp.domain.acct", searchDef.getPackageName());
        // "CURRENCY" keeps its first letter upper and lowers the rest inside
        // get...SQLExecutionHelper.
        assertEquals("getCurrencySQLExecutionHelper", searchDef.sqlExecutionHelperAccessorFor("CURRENCY"));

        MaintenanceExtensionAnnotation extension = new MaintenanceExtensionAnnotation();
        extension.setServiceName("CILZACCT");
        // New defaults map value to constant name: newStatus becomes NEW_STATUS, while the already
        // upper OLD stays OLD.
        extension.setNewDefaults(new JavaNameValueAnnotation[] {nameValue("newStatus", "N", null), nameValue("OLD", "O", null)});
        MaintenanceExtensionDefinition extensionDef = new MaintenanceExtensionDefinition();
        extensionDef.setData(extension);
        assertEquals(Map.of("N", "NEW_STATUS", "O", "OLD"), extensionDef.getNewDefaults());

        EntityCodeDescriptionQueryAnnotation entityQuery = new EntityCodeDescriptionQueryAnnotation();
        entityQuery.setProgramName("CIPZCDQ");
        entityQuery.setEntity("account");
        entityQuery.setDescriptionProperty("name");
        entityQuery.setInputFilters(new DataFieldAnnotation[] {new DataFieldAnnotation("status")});
        EntityCodeDescriptionQueryDefinition entityDef = new EntityCodeDescriptionQueryDefinition();
        entityDef.setAnnotation(entityQuery);
        // With no code property set it defaults to "id".
        assertEquals("id", entityDef.getCodeProperty());
        assertEquals("name", entityDef.getDescriptionProperty());
        assertEquals("status", entityDef.getInputFilters().get(0).getName());
        assertEquals("com.norritec.base.api.service.EntityCodeDescriptionQuery", entityDef.getQualifiedBaseClass());

        LimitedLookupCodeDescriptionQueryAnnotation lookupQuery = new LimitedLookupCodeDescriptionQueryAnnotation();
        lookupQuery.setFieldName("STATUS_FLG");
        LimitedLookupCodeDescriptionQueryDefinition lookupDef = new LimitedLookupCodeDescriptionQueryDefinition();
        lookupDef.setAnnotation(lookupQuery);
        // The lookup class set here becomes the generic argument of the base class.
        lookupDef.setLookupClass("x.StatusLookup");
        assertEquals("STATUS_FLG", lookupDef.getFieldName());
        assertTrue(lookupDef.isLimitedLookup());
        assertEquals("com.norritec.base.api.service.LimitedLookupCodeDescriptionQuery<x.StatusLookup>",
                lookupDef.getQualifiedBaseClass());
        // A plain query given the same annotation is not a limited lookup, and with no input
        // filters returns an empty list rather than null.
        CodeDescriptionQueryDefinition plain = new CodeDescriptionQueryDefinition();
        plain.setAnnotation(lookupQuery);
        assertFalse(plain.isLimitedLookup());
        assertTrue(plain.getInputFilters().isEmpty());
    }
}
