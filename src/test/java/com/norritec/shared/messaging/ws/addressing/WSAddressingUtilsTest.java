/*
 * Tests that WSAddressingUtils.getWSATo finds the text of a To element under any of three
 * WS-Addressing namespaces. It prefers the newer namespace whatever the document order, skips a To
 * with empty text, and returns null for any other namespace. header builds each test document from
 * namespace and text pairs.
 */
package com.norritec.shared.messaging.ws.addressing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class WSAddressingUtilsTest {

    private static final String WSA_2005 = "http://www.w3.org/2005/08/addressing";
    private static final String WSA_2004 = "http://www.w3.org/2004/12/addressing";
    private static final String WSA_2003 = "http://schemas.xmlsoap.org/ws/2003/03/addressing";

    /**
     * The arguments are read in pairs, namespace then text, and each To declares its own
     * namespace, so a single document can mix versions.
     */
    private static Document header(String... namespaceAndTo) throws Exception {
        StringBuilder xml = new StringBuilder("<h>");
        for (int i = 0; i < namespaceAndTo.length; i += 2) {
            xml.append("<w:To xmlns:w='").append(namespaceAndTo[i]).append("'>").append(namespaceAndTo[i + 1]).append("</w:To>");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so the To elements can be matched by namespace URI instead
        // of by prefix.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.append("</h>").toString())));
    }

    @Test
    void j13GetWSAToForEachNamespace() throws Exception {
        for (String namespace : List.of(WSA_2005, WSA_2004, WSA_2003)) {
            // The expected text is built from the namespace, so each round checks the value read
            // under that namespace.
            assertEquals("http://host/" + namespace.length(), WSAddressingUtils.getWSATo(header(namespace, "http://host/" + namespace.length())));
        }
    }

    @Test
    void newerNamespaceWinsAndToWithoutTextIsSkipped() throws Exception {
        // The 2005 namespace wins over 2003 even though the 2003 element comes first.
        assertEquals("new", WSAddressingUtils.getWSATo(header(WSA_2003, "old", WSA_2005, "new")));
        // An empty To under 2005 is skipped, so the 2004 element's "draft" is returned.
        assertEquals("draft", WSAddressingUtils.getWSATo(header(WSA_2005, "", WSA_2004, "draft")));
        // A To in a namespace that is none of the three gives null.
        assertNull(WSAddressingUtils.getWSATo(header("urn:other", "x")));
    }
}
