/*
 * Checks the validate rules of many annotation beans. Each case starts from a bean that passes,
 * breaks one value, and expects a LoggedException whose message names the missing or bad value.
 * Beans with several required values are repaired before the next case, since requires first
 * validates the bean as given. Further tests cover the order-by format of child annotations,
 * duplicate override keys on entities, the rule that a list with userGetMore set needs a service
 * or a program, and the owner a list property needs.
 */
package com.norritec.shared.annotations;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norritec.shared.common.LoggedException;

import org.junit.jupiter.api.Test;

/**
 * J31: the validate() rules of the annotation beans.
 */
class AnnotationValidateTest {

    /**
     * The bean passes as given, then raises a LoggedException naming the value once it is broken.
     */
    private static void requires(Annotation valid, Runnable breakIt, String message) {
        // Fails the test at once if the unbroken bean does not validate, so a later exception can
        // only come from breakIt.
        valid.validate();
        breakIt.run();
        LoggedException e = assertThrows(LoggedException.class, valid::validate);
        // contains is case-sensitive, so the expected text must match the message's case, e.g. the
        // soft parameter's lower-case "name is required".
        assertTrue(e.getMessage().contains(message), e.getMessage());
    }

    @Test
    void j31RequiredNamesRaiseWhenMissing() {
        ListAnnotation list = new ListAnnotation();
        list.setName("L");
        // An empty name counts as missing here, just as null does for the list field below.
        requires(list, () -> list.setName(""), "List name is required");

        ListFieldAnnotation listField = new ListFieldAnnotation("L");
        requires(listField, () -> listField.setName(null), "List name is required");

        DataFieldAnnotation field = new DataFieldAnnotation("F");
        requires(field, () -> field.setName(""), "Name is required");

        ChildAnnotation child = new ChildAnnotation();
        child.setCollectionName("lines");
        child.setChildTableName("T_LINE");
        requires(child, () -> child.setChildTableName(null), "Child table name is required");
        // Restores the table name so the bean passes again before the collection name is broken.
        child.setChildTableName("T_LINE");
        requires(child, () -> child.setCollectionName(null), "Collection name is required");

        BusinessEntityAnnotation entity = new BusinessEntityAnnotation();
        entity.setTableName("T");
        requires(entity, () -> entity.setTableName(null), "Table Name is required");

        ChangeHandlerAnnotation handler = new ChangeHandlerAnnotation();
        handler.setEntityName("E");
        // Blank text counts as missing, like an empty string.
        requires(handler, () -> handler.setEntityName(" "), "Entity name is required");

        CodeDescriptionQueryAnnotation query = new CodeDescriptionQueryAnnotation();
        query.setProgramName("P");
        requires(query, () -> query.setProgramName("  "), "Program name is required");

        MaintenanceExtensionAnnotation extension = new MaintenanceExtensionAnnotation();
        extension.setServiceName("S");
        // The extension's message is worded differently, so only the fragment "require a
        // serviceName" is matched.
        requires(extension, () -> extension.setServiceName("  "), "require a serviceName");

        JavaNameValueAnnotation nameValue = new JavaNameValueAnnotation();
        nameValue.setName("one");
        nameValue.setValue("1");
        // For this bean an empty value is rejected, unlike the key-value bean below.
        requires(nameValue, () -> nameValue.setValue(""), "Value is required");
        nameValue.setValue("1");
        requires(nameValue, () -> nameValue.setName(""), "Name is required");

        // An empty value is accepted here, as the first validate in requires shows, while a null
        // value is rejected.
        KeyValueAnnotation keyValue = new KeyValueAnnotation("k", "");
        requires(keyValue, () -> keyValue.setValue(null), "Value is required");
        keyValue.setValue("");
        requires(keyValue, () -> keyValue.setKey(null), "Key is required");

        LookupFieldnameAnnotation lookupField = new LookupFieldnameAnnotation("F");
        requires(lookupField, () -> lookupField.setValue(" "), "Value is required");

        PageMaintenanceAnnotation page = new PageMaintenanceAnnotation();
        page.setService("S");
        requires(page, () -> page.setService(null), "Service name is required");

        RowFieldAnnotation row = new RowFieldAnnotation();
        row.setEntity("E");
        requires(row, () -> row.setEntity(""), "Entity is required");

        SearchServiceAnnotation search = new SearchServiceAnnotation();
        search.setService("S");
        search.setMainSearch(new SearchServiceCriteriaAnnotation());
        requires(search, () -> search.setMainSearch(null), "requires a main search");
        // Puts a main search back so only the blank service name fails next.
        search.setMainSearch(new SearchServiceCriteriaAnnotation());
        requires(search, () -> search.setService(""), "Service name is required");

        SearchReturnFieldAnnotation returnField = new SearchReturnFieldAnnotation();
        returnField.setName("F");
        requires(returnField, () -> returnField.setName(null), "Name is required");

        // The batch job subclass is checked through the base type's setters.
        SoftParameterAnnotation softParameter = new BatchJobSoftParameterAnnotation();
        softParameter.setName("P");
        softParameter.setType("string");
        requires(softParameter, () -> softParameter.setType(null), "Type is required");
        softParameter.setType("string");
        requires(softParameter, () -> softParameter.setName(""), "name is required");

        ToDoCreationAnnotation toDo = new ToDoCreationAnnotation();
        toDo.setDrillKeyEntity("E");
        requires(toDo, () -> toDo.setDrillKeyEntity(null), "Drill key entity is required");

        // These two queries need a program name too, then an entity or a lookup field.
        EntityCodeDescriptionQueryAnnotation entityQuery = new EntityCodeDescriptionQueryAnnotation();
        entityQuery.setEntity("E");
        entityQuery.setProgramName("P");
        requires(entityQuery, () -> entityQuery.setProgramName(null), "Program name is required");
        entityQuery.setProgramName("P");
        requires(entityQuery, () -> entityQuery.setEntity(" "), "Entity is required");

        LimitedLookupCodeDescriptionQueryAnnotation lookupQuery = new LimitedLookupCodeDescriptionQueryAnnotation();
        lookupQuery.setFieldName("F");
        lookupQuery.setProgramName("P");
        requires(lookupQuery, () -> lookupQuery.setProgramName(null), "Program name is required");
        lookupQuery.setProgramName("P");
        // The lookup query requires a field name, where the entity query requires an entity.
        requires(lookupQuery, () -> lookupQuery.setFieldName(null), "Field name is required");
    }

    @Test
    void orderByMustBeAFieldWithOptionalUpperCaseDirection() {
        ChildAnnotation child = new ChildAnnotation();
        child.setCollectionName("lines");
        child.setChildTableName("T_LINE");
        // A missing order-by is only logged.
        child.validate();
        // Valid entries are a bare column name or a name followed by one space and ASC or DESC in
        // upper case.
        child.setOrderByColumnNames(new String[] {"SEQ", "LINE_NO DESC", "CODE ASC"});
        child.validate();
        // Each bad entry breaks one part of that rule: a lower-case direction, a leading or
        // trailing space, or a table-qualified name. The first entry stays valid, so the failure
        // comes from the second.
        for (String bad : new String[] {"SEQ desc", " SEQ", "SEQ ", "T.SEQ"}) {
            child.setOrderByColumnNames(new String[] {"SEQ", bad});
            LoggedException e = assertThrows(LoggedException.class, child::validate, bad);
            // The message ends with the rejected entry in quotes, e.g. "... 'SEQ desc'".
            assertTrue(e.getMessage().endsWith("'" + bad + "'"), e.getMessage());
        }
    }

    @Test
    void duplicateOverridesRaisePerKindOfOverride() {
        BusinessEntityAnnotation entity = new BusinessEntityAnnotation();
        entity.setTableName("T");
        entity.setOverrideFieldToPropertyNames(new KeyValueAnnotation[] {
            new KeyValueAnnotation("A", "a"), new KeyValueAnnotation("B", "b")});
        // A field and a constraint may share a key.
        entity.setOverrideConstraintProperties(new KeyValueAnnotation[] {new KeyValueAnnotation("A", "c")});
        entity.validate();

        entity.setOverrideFieldToPropertyNames(new KeyValueAnnotation[] {
            new KeyValueAnnotation("A", "a"), new KeyValueAnnotation("B", "b"), new KeyValueAnnotation("A", "x")});
        // Only RuntimeException is required here, not LoggedException.
        RuntimeException e = assertThrows(RuntimeException.class, entity::validate);
        // The second A carries 'x', and the message names that later value with its key and table.
        assertTrue(e.getMessage().contains("'x' for field A on table T"), e.getMessage());

        // Clears the field overrides so that only the constraint duplicate can make validate fail.
        entity.setOverrideFieldToPropertyNames(new KeyValueAnnotation[0]);
        entity.setOverrideConstraintProperties(new KeyValueAnnotation[] {
            new KeyValueAnnotation("C", "c"), new KeyValueAnnotation("C", "d")});
        e = assertThrows(RuntimeException.class, entity::validate);
        assertTrue(e.getMessage().contains("'d' for constraint C on table T"), e.getMessage());
    }

    @Test
    void userGetMoreNeedsAServiceOrAProgram() {
        ListAnnotation list = new ListAnnotation();
        list.setName("L");
        list.setUserGetMore(true);
        // A blank service with no program counts as neither.
        list.setService(" ");
        assertThrows(LoggedException.class, list::validate);
        list.setProgram("P");
        list.validate();
        // Drops the program so the service alone must satisfy the rule.
        list.setProgram(null);
        list.setService("S");
        list.validate();
    }

    @Test
    void listPropertyNeedsAnOwner() {
        ListFieldAnnotation listField = new ListFieldAnnotation("L");
        listField.setOwner("row");
        listField.validate();
        // A property is accepted while an owner is set; removing the owner makes the same bean
        // fail.
        listField.setProperty("lines");
        listField.validate();
        listField.setOwner(null);
        LoggedException e = assertThrows(LoggedException.class, listField::validate);
        assertTrue(e.getMessage().contains("Owner is required"), e.getMessage());
    }
}
