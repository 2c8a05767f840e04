/*
 * Renders a classpath template that uses a macro library in two ways: through VelocityHelper
 * wrapped around a private engine, and through the two-argument helper, after which the static
 * Velocity calls render. In both cases the macro library is set before initialize and the output
 * is compared with one fixed string.
 */
package com.norritec.shared.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.StringWriter;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.app.VelocityEngine;
import org.junit.jupiter.api.Test;

class VelocityHelperTest {

    private static final String TEMPLATE = "com/norritec/shared/logging/hello.vm";
    private static final String MACROS = "com/norritec/shared/logging/macros.vm";
    // The secure uberspector refuses reflection, so that reference stays as written.
    private static final String RENDERED = "Hello World! [$obj.getClass().getSimpleName()]";

    @Test
    void j23RendersClasspathTemplateWithMacroLibrary() {
        VelocityEngine engine = new VelocityEngine();
        org.slf4j.Logger logger = OuafVelocityLogger.getLogger();
        // With true the helper configures the engine passed in, and that engine's log becomes the
        // given slf4j logger.
        VelocityHelper helper = new VelocityHelper(engine, logger, true);
        helper.setVelocityMacroLibrary(MACROS);
        helper.initialize();
        assertSame(logger, engine.getLog());
        assertEquals(RENDERED, render(engine.getTemplate(TEMPLATE)));

        // The two-argument form used with false leaves templates to be fetched through the static
        // Velocity.getTemplate after initialize.
        VelocityHelper singleton = new VelocityHelper(logger, false);
        singleton.setVelocityMacroLibrary(MACROS);
        singleton.initialize();
        assertEquals(RENDERED, render(Velocity.getTemplate(TEMPLATE)));
    }

    private static String render(Template template) {
        VelocityContext context = new VelocityContext();
        context.put("name", "World");
        // Supplies "obj" so the template's reflective reference has a target, even though that
        // reference is left unrendered.
        context.put("obj", new Object());
        StringWriter out = new StringWriter();
        template.merge(context, out);
        return out.toString();
    }
}
