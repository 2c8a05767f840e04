package com.norritec.shared.common;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves every external entity (including an external DTD) to empty input, so nothing is
 * fetched from a file or the network while parsing.
 */
public class NoOpEntityResolver implements EntityResolver {

    @Override  //EntityResolver
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }
}
