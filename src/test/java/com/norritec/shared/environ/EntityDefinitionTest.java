/*
 * Tests that an entity definition built from EntityData derives its generated class names from the
 * entity's package and interface name, and that a batch job definition turns annotation beans into
 * soft parameters and to-do properties. The account helper builds a fresh but equal entity on each
 * call, so a test can compare two definitions built separately. The batch job test also rebuilds
 * the job from its own business object data and runs the same to-do checks on both copies, so
 * those settings must survive that round trip.
 */
package com.norritec.shared.environ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norritec.shared.annotations.BatchJobAnnotation;
import com.norritec.shared.annotations.BatchJobSoftParameterAnnotation;
import com.norritec.shared.annotations.ToDoCreationAnnotation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * J27: business object definitions, their class names, batch jobs and soft parameters.
 */
class EntityDefinitionTest {

    /**
     * hasLanguage decides whether the language class names exist, as the null checks below show.
     * The cast relies on createBusinessObjectDefinition returning an EntityDefinition for entity
     * data.
     */
    private static EntityDefinition account(boolean hasLanguage) {
        EntityData data = new EntityData();
        data.setName("account");
        data.setPackageName("com.norritec.testapp.domain.acct");
        data.setInterfaceName("Account");
        data.setHasLanguage(hasLanguage);
        return (EntityDefinition) data.createBusinessObjectDefinition();
    }

    @Test
    void j27EntityClassNames() {
        EntityDefinition entity = account(true);
        // Suffixes go on the interface name: "_Impl" for the implementation and "__" for the
        // interception subclass, both unqualified.
        assertEquals("Account_Impl", entity.getImplementationClassName());
        assertEquals("Account_Impl__", entity.getInterceptionSubclassName());
        // The persistent, DTO, id and language class names are qualified with the entity's own
        // package.
        assertEquals("com.norritec.testapp.domain.acct.Account_Per", entity.getQualifiedPersistentClassName());
        assertEquals("com.norritec.testapp.domain.acct.Account_DTO", entity.getQualifiedDTOClassName());
        assertEquals("com.norritec.testapp.domain.acct.Account_Id", entity.getQualifiedIdClassName());
        assertEquals("com.norritec.testapp.domain.acct.Account_Language", entity.getQualifiedLanguageClassName());
        // The expected proxy and class names use com.norritec.domain.acct, not the entity's
        // package, so they are not simply package plus interface name.
        assertEquals("com.norritec.domain.acct.Account", entity.getQualifiedHibernateProxyName());
        assertEquals("com.norritec.domain.acct.Account__", entity.getQualifiedHibernateClassName());

        // The language id class name follows the first business class name set here, not the
        // interface: AccountBase gives AccountBase_LanguageId.
        entity.setQualifiedFirstBusinessClassName("com.norritec.testapp.domain.acct.AccountBase");
        assertEquals("com.norritec.testapp.domain.acct.AccountBase_LanguageId", entity.getQualifiedLanguageIdClassName());
        // Setting an extended interface marks the entity as overridden, and the proxy name then
        // follows Customer instead of Account.
        entity.getEntityData().setExtendedInterfaceName("com.norritec.base.domain.cust.Customer");
        assertTrue(entity.isOverridden());
        assertEquals("com.norritec.domain.cust.Customer", entity.getQualifiedHibernateProxyName());
        // Without language, both language class names are null rather than empty.
        EntityDefinition plain = account(false);
        assertNull(plain.getLanguageClassName());
        assertNull(plain.getQualifiedHibernateLanguageClassName());
        // Two definitions built separately from equal data compare equal.
        assertEquals(plain, account(false));
    }

    private static BatchJobSoftParameterAnnotation param(String name, String type) {
        BatchJobSoftParameterAnnotation param = new BatchJobSoftParameterAnnotation();
        param.setName(name);
        param.setType(type);
        return param;
    }

    @Test
    void j27BatchJobSoftParametersAndToDoProperties() {
        // Five soft parameters, one per type string; this order fixes the return types and indexes
        // checked below.
        BatchJobAnnotation annotation = new BatchJobAnnotation();
        annotation.setModules(new String[] {"billing"});
        annotation.setSoftParameters(new BatchJobSoftParameterAnnotation[] {param("max-errors", "integer"),
                param("account", "entity"), param("status", "lookup"), param("label", "string"), param("day", "date")});
        ToDoCreationAnnotation toDo = new ToDoCreationAnnotation();
        // Sort keys a, b and message parameters b, c share "b", which the property map below
        // expects as a single property carrying both indexes.
        toDo.setDrillKeyEntity("account");
        toDo.setSortKeys(new String[] {"a", "b"});
        toDo.setMessageParameters(new String[] {"b", "c"});
        annotation.setToDoCreation(toDo);
        BatchJobDefinition job = new BatchJobDefinition(annotation);
        job.setName("billRun");

        List<BatchJobSoftParameterDefinition> params = job.getSoftParameters();
        // Entity and lookup parameters need their target set before getReturnType: the entity one
        // returns the interface name Account, the lookup one the unqualified StatusLookup.
        params.get(1).setEntityDefinition(account(false));
        params.get(2).setQualifiedLookupInterfaceName("com.norritec.testapp.api.lookup.StatusLookup");
        String[] types = new String[params.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = params.get(i).getReturnType();
        }
        // "integer" maps to BigInteger, "string" to the unqualified String and "date" to the
        // framework Date type.
        assertEquals(Arrays.asList("java.math.BigInteger", "Account", "StatusLookup", "String",
                "com.norritec.base.api.datatypes.Date"), Arrays.asList(types));
        // "label" sits at list position 3 but has index 4, so indexes are one-based.
        assertEquals(4, params.get(3).getIndex());
        // Only the first letter is upper-cased and the hyphen becomes an underscore: "max-errors"
        // gives "Max_errors".
        assertEquals("Max_errors", params.get(0).getCapitalizedName());
        assertEquals(Arrays.asList("billing"), job.getModules());
        // The implementation class name is the job name with its first letter capitalized.
        assertEquals("BillRun", job.getImplementationClassName());

        BatchJobDefinition reloaded = (BatchJobDefinition) job.getBusinessObjectData().createBusinessObjectDefinition();
        for (BatchJobDefinition each : new BatchJobDefinition[] {job, reloaded}) {
            assertTrue(each.hasToDoCreation());
            assertEquals("account", each.getToDoDrillKeyEntity());
            Map<String, String> indexes = new TreeMap<String, String>();
            for (BatchJobDefinition.ToDoProperty property : each.getToDoProperties()) {
                indexes.put(property.getName(), property.getSortKeyIndex() + "/" + property.getMessageParmIndex());
            }
            // Each entry reads sortKeyIndex/messageParmIndex with -1 where absent: "a" is only
            // sort key 0, "b" is sort key 1 and message 0, "c" is only message 1.
            assertEquals(Map.of("a", "0/-1", "b", "1/0", "c", "-1/1"), indexes);
        }
        // An annotation with no to-do creation set reports none.
        assertFalse(new BatchJobDefinition(new BatchJobAnnotation()).hasToDoCreation());
        annotation.setSoftParameters(null);
        // Clearing the soft parameters leaves the three to-do properties unchanged.
        assertEquals(3, new BatchJobDefinition(annotation).getToDoProperties().size());
    }
}
