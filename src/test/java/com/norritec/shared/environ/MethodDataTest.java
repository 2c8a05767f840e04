/*
 * Tests how MethodData renders a call signature and stub method source. The signature swaps each
 * template parameter for the erasure of its bound, and a stub returns a default that fits its
 * return type.
 */
package com.norritec.shared.environ;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * J30: call signatures and empty declarations of methods.
 */
class MethodDataTest {

    private static MethodParameterData param(String name, String type) {
        return new MethodParameterData(name, new TypeData(type));
    }

    @Test
    void j30CallSignatureUsesTemplateBounds() {
        // Template "<T extends com.x.Key<V>, U>": T becomes com.x.Key with its type arguments
        // dropped, unbounded U stays U, and java.lang.String is unchanged.
        MethodData method = new MethodData("find", new TypeData("T"), Arrays.asList(param("key", "T"),
                param("other", "U"), param("name", "java.lang.String")), "<T extends com.x.Key<V>, U>",
                Collections.<TypeData>emptyList());
        assertEquals("find(com.x.Key, U, java.lang.String)", method.getMethodCallSignature());
        // Wrapping in BusinessMethodData keeps the same signature.
        assertEquals("find(com.x.Key, U, java.lang.String)", new BusinessMethodData(method).getMethodCallSignature());
    }

    @Test
    void j30EmptyDeclarationsReturnADefaultFittingTheType() {
        MethodData count = new MethodData("count", new TypeData("int"), Arrays.asList(param("from", "long"),
                param("to", "long")), null, null);
        // The comment text is split at newlines and each line gets "// "; the first has two tabs
        // and later ones one, and int returns 0.
        assertEquals("public int count(long from, long to){\n\t\t// first\n\t// second\n\treturn 0;\n\t}\n",
                count.getEmptyDeclaration("first\nsecond"));
        // A null return type gives void and a body with one tab-only line and no return.
        assertEquals("public void run(){\n\t\n\t}\n",
                new MethodData("run", null, Collections.<MethodParameterData>emptyList(), null, null).getEmptyDeclaration());
        // An object type returns null, while primitive double returns 0, not 0.0.
        assertEquals("public java.lang.String name(){\n\treturn null;\n\t}\n",
                new MethodData("name", new TypeData("java.lang.String"), Collections.<MethodParameterData>emptyList(),
                        null, null).getEmptyDeclaration());
        assertEquals("public double ratio(){\n\treturn 0;\n\t}\n",
                new MethodData("ratio", new TypeData("double"), Collections.<MethodParameterData>emptyList(),
                        null, null).getEmptyDeclaration());
    }
}
