/*
 * A single shared DocumentFactory whose QName lookups go through a FastQNameCache and whose
 * createElement trims leading and trailing whitespace from element names before building the
 * element.
 */
package com.norritec.shared.common;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.tree.QNameCache;

/**
 * Document factory that uses a {@link FastQNameCache} and trims element names.
 */
public class FastDocumentFactory extends DocumentFactory {
    private static final FastDocumentFactory INSTANCE = new FastDocumentFactory();

    public static FastDocumentFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @see org.dom4j.DocumentFactory#createQNameCache()
     */
    protected QNameCache createQNameCache() {
        return new FastQNameCache(this);
    }

    @Override  //DocumentFactory
    public Element createElement(String name) {
        
        String nameToUse = name;
        // A null name is passed to the superclass unchanged; otherwise " item " becomes "item".
        if (null != nameToUse) nameToUse = nameToUse.trim();
        
        return super.createElement(nameToUse);
    }
}
