/*
 * Tests how a chain of lookup field definitions, each linked to the one before it, chooses the
 * super interface and super class for a new subclass, and collects all interface names from root
 * to leaf.
 */
package com.norritec.shared.environ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * J29: chains of lookup field definitions.
 */
class LookupFieldDefinitionTest {

    private static LookupFieldDefinition lookup(String interfaceName, String implClass, LookupFieldDefinition preceding) {
        LookupFieldDefinition definition = new LookupFieldDefinition();
        definition.setInterfaceName(interfaceName);
        definition.setManualImplementationClassName(implClass);
        definition.setPrecedingDefinition(preceding);
        return definition;
    }

    @Test
    void j29ChainGivesSuperInterfaceClassAndAllInterfaceNames() {
        // root has no predecessor; manual supplies a hand-written implementation class; leaf has
        // neither.
        LookupFieldDefinition root = lookup("BaseStatusLookup", null, null);
        LookupFieldDefinition manual = lookup("AppStatusLookup", "AppStatusLookupCustom", root);
        LookupFieldDefinition leaf = lookup("CmStatusLookup", null, manual);

        // With no predecessor the fallbacks are Lookup and AbstractRootLookup.
        assertEquals("Lookup", root.computeSuperInterfaceForNewSubclass());
        assertEquals("AbstractRootLookup", root.computeSuperClassNameForNewSubclass());
        // The predecessor's manual class, if set, becomes the super class; otherwise it is the
        // predecessor's interface plus "_Gen".
        assertEquals("BaseStatusLookup_Gen", manual.computeSuperClassNameForNewSubclass());
        assertEquals("AppStatusLookup", leaf.computeSuperInterfaceForNewSubclass());
        assertEquals("AppStatusLookupCustom", leaf.computeSuperClassNameForNewSubclass());
        // Names run from the root to the definition asked.
        assertEquals(Arrays.asList("BaseStatusLookup", "AppStatusLookup", "CmStatusLookup"), leaf.getAllInterfaceNames());

        assertTrue(root.isRuntimeDerivable());
        // A manual class named interface plus "_Impl" still counts as derivable, while
        // AppStatusLookupCustom does not.
        assertTrue(lookup("StatusLookup", "StatusLookup_Impl", null).isRuntimeDerivable());
        assertFalse(manual.isRuntimeDerivable());
    }
}
