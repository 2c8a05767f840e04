package com.norritec.shared.common;

import java.io.InputStream;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves the (X)HTML DTDs to a local resource that declares the XHTML character entities, so
 * documents using {@code &nbsp;} and the like parse without network access. Any other external
 * entity resolves to empty input.
 */
public class XHtmlEntityResolver implements EntityResolver {

    /**
     * The XHTML 1.0 Latin-1, symbol and special entity declarations, beside this class.
     */
    private static final String XHTML_ENTITIES = "xhtml-entities.ent";

    @Override  //EntityResolver
    public InputSource resolveEntity(String publicId, String systemId) {
        if (isHtmlDtd(publicId, systemId)) {
            InputStream stream = XHtmlEntityResolver.class.getResourceAsStream(XHTML_ENTITIES);
            InputSource source = new InputSource(stream);
            
            source.setPublicId(publicId);
            source.setSystemId(systemId);
            
            return source;
        }
        
        return new InputSource(new StringReader(""));
    }

    /**
     * "-//W3C//DTD XHTML 1.0 Strict//EN", the other XHTML and HTML 4 public ids, or a W3C
     * system id of such a DTD.
     */
    private static boolean isHtmlDtd(String publicId, String systemId) {
        if (publicId != null) {
            return publicId.startsWith("-//W3C//DTD XHTML") || publicId.startsWith("-//W3C//DTD HTML");
        }
        
        return systemId != null && systemId.endsWith(".dtd") &&
            (systemId.startsWith("http://www.w3.org/TR/xhtml") || systemId.startsWith("http://www.w3.org/TR/html4"));
    }
}
