/*
 * Checks CobolFieldDefinition's mapping from Java type names to COBOL field types and getter
 * names, its trimming of lengths and decimals, and group nesting, then the names that copybook and
 * program definitions derive from their settings. Each check builds a definition through setters
 * and reads the derived values back.
 */
package com.norritec.shared.environ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norritec.shared.common.LoggedException;

import org.junit.jupiter.api.Test;

/**
 * J28: COBOL field, copybook and program definitions.
 */
class CobolFieldDefinitionTest {

    private static CobolFieldDefinition field(String name, String javaType) {
        CobolFieldDefinition field = new CobolFieldDefinition();
        field.setName(name);
        field.setJavaType(javaType);
        return field;
    }

    @Test
    void j28FieldTypesAndGetMethods() {
        String[][] expected = {
            {"String", "CobolStringField", "getPicXFieldValue"},
            {"BigInteger", "CobolIntegerField", "getPic9FieldValue"},
            {"BigDecimal", "CobolDecimalField", "getDecimalFieldValue"},
            {"Bool", "CobolBoolField", "getBoolFieldValue"},
            {"Date", "CobolDateField", "getDateFieldValue"},
            {"Time", "CobolTimeField", "getTimeFieldValue"},
            {"DateTime", "CobolDateTimeField", "getDateTimeFieldValue"},
            {"CobolCopybookCICZADDR", "CobolCopybookADDR", "getCobolCopybook"},
            {"CobolArray", "CobolArray", "getCobolField"},
            {"CobolGroup", "CobolGroupField", "getCobolField"},
            {"CobolPointer", "CobolPointerField", "getPointerValue"}};
        for (String[] each : expected) {
            // Every row uses the name ADDR, which is why the copybook row expects
            // CobolCopybookADDR.
            CobolFieldDefinition field = field("ADDR", each[0]);
            // The Java type is passed as the assertion message, so a failure names the row.
            assertEquals(each[1], field.getCobolFieldType(), each[0]);
            assertEquals(each[2], field.getGetMethod(), each[0]);
        }
        // The name SPL_HIGH_VALUE overrides the String type and turns the field into a byte field.
        CobolFieldDefinition high = field("SPL_HIGH_VALUE", "String");
        assertEquals("CobolByteField", high.getCobolFieldType());
        assertEquals("byte", high.getJavaType());
        LoggedException e = assertThrows(LoggedException.class, () -> field("X", "Float").getGetMethod());
        assertTrue(e.getMessage().contains("Float"), e.getMessage());
        // A definition with no Java type set cannot give a field type.
        assertThrows(LoggedException.class, () -> new CobolFieldDefinition().getCobolFieldType());
    }

    @Test
    void fieldLengthsDecimalsAndGroups() {
        CobolFieldDefinition amount = field("AMT", "BigDecimal");
        // Blanks and leading zeros are stripped, so " 0012 " reads back as "12". Decimals "002"
        // mark the field as decimal and "000" do not.
        amount.setLength(" 0012 ");
        amount.setDecimals("002");
        assertEquals("12", amount.getLength());
        assertTrue(amount.getIsDecimal());
        amount.setDecimals("000");
        assertFalse(amount.getIsDecimal());
        // An unset length reads as "0".
        assertEquals("0", field("N", "String").getLength());

        CobolFieldDefinition group = field("GRP", "CobolGroup");
        group.setGroup(true);
        group.addGroupedField(amount);
        // A grouped field's qualified type is prefixed with its group's name.
        assertEquals("GRP.AMT", amount.getQualifiedJavaType());
        assertEquals("GRP", group.getQualifiedJavaType());
        // The grouped fields are returned as an unmodifiable list; fields are added only through
        // addGroupedField.
        assertThrows(UnsupportedOperationException.class, () -> group.getGroupedFields().add(amount));
        assertEquals("CobolFieldDefinition (name= 'GRP' isGroup JavaType = CobolGroup Grouped Fields:\n"
                + "  CobolFieldDefinition (name= 'AMT' length = 12 JavaType = BigDecimal ))", group.toString());
    }

    @Test
    void j28CopybookAndProgramDefinitions() {
        CobolCopyDefinition copybook = new CobolCopyDefinition();
        copybook.setCopyName("CICZACCT");
        copybook.setPackageName("com.norritec.testapp.cobol");
        copybook.setInterfaceName("AccountCopybook");
        copybook.addField(field("ACCT-ID", "String"));
        // Here CICZACCT gives the short name ZACCT; the class name is the package plus
        // CobolCopybook and the copy name.
        assertEquals("ZACCT", copybook.getShortCopybookName());
        assertEquals("com.norritec.testapp.cobol.CobolCopybookCICZACCT", copybook.getQualifiedCopybookClassname());
        assertEquals("AccountCopybook_Gen", copybook.getSuperclassName());
        assertFalse(copybook.getIsListHeader());
        copybook.setListName("accounts");
        // A copybook becomes a list header once a list name is set.
        assertTrue(copybook.getIsListHeader());

        CobolProgramDefinition program = new CobolProgramDefinition();
        program.setProgramName("CIPZACCT");
        program.setInterfaceName("AccountProgram");
        program.addCopybook(copybook);
        // The superclass name is the interface name with "_Gen" appended, for programs as for
        // copybooks.
        assertEquals("AccountProgram_Gen", program.getSuperclassName());
        assertEquals("ACCT-ID", program.getCopybookDefinitions().get(0).getFieldDefinitions().get(0).getName());
    }
}
