/*
 * Caches QName instances by namespace and local name so that repeated lookups return one shared
 * object, using concurrent maps that threads share without locking. Names with no namespace live
 * in one flat map, while each other namespace gets its own inner map inside a second one. Only
 * lookup by name, and by name with namespace, is served; the other overrides throw
 * UnsupportedOperationException.
 */
package com.norritec.shared.common;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.dom4j.DocumentFactory;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.tree.QNameCache;

/**
 * QName cache backed by concurrent maps.
 */
public class FastQNameCache extends QNameCache {
    private final DocumentFactory documentFactory;

    public FastQNameCache(DocumentFactory documentFactory) {
        super(documentFactory);
        this.documentFactory = documentFactory;
        // Both superclass maps are replaced with ConcurrentHashMap here; retrieveCachedQName casts
        // them to ConcurrentMap and relies on putIfAbsent.
        noNamespaceCache = new ConcurrentHashMap();
        namespaceCache = new ConcurrentHashMap();
    }
    
    private QName retrieveCachedQName(String name, Namespace namespace) {
        ConcurrentMap qNamesByLocalname = null;

        // This is an identity comparison, so only the NO_NAMESPACE constant itself selects the
        // flat map; any other Namespace object, even an equal one, goes to the per-namespace map.
        if (namespace == Namespace.NO_NAMESPACE) {
            qNamesByLocalname = (ConcurrentMap) noNamespaceCache;
        } else {
            qNamesByLocalname = (ConcurrentMap) getConcurrentNamespaceCache().get(namespace);

            if (qNamesByLocalname == null) {
                qNamesByLocalname = new ConcurrentHashMap();

                // When two threads add an inner map for the same namespace at once, putIfAbsent
                // keeps the first, and the other thread switches to it so that no entries are
                // lost.
                ConcurrentMap old = (ConcurrentMap) getConcurrentNamespaceCache().putIfAbsent(namespace,
                        qNamesByLocalname);

                if (old != null) {
                    qNamesByLocalname = old;
                }
            }
        }

        // A null name is stored under the empty string because ConcurrentHashMap rejects null
        // keys.
        String localName = name != null ? name : "";
        QName qname = (QName) qNamesByLocalname.get(localName);

        if (qname == null) {
            qname = new QName(localName, namespace);
            // ensure that the DocumentFactory is set before using the QName
            // or hashCode()

            // synchronize to avoid out of order initialization
            // as hashCode() might be called by ConcurrentHashMap.putIfAbsent
            synchronized (qname) {
                qname.setDocumentFactory(documentFactory);
                qname.hashCode();
            }

            // Another thread may have stored this name first; returning its QName keeps one
            // instance per name and namespace.
            QName old = (QName) qNamesByLocalname.putIfAbsent(localName, qname);

            if (old != null) {
                qname = old;
            }
        }

        return qname;
    }

    private Map<Namespace, Map<String, QName>> getConcurrentNamespaceCache() {
        return namespaceCache;
    }
    
    @Override  //QNameCache
    public List getQNames() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override  //QNameCache
    public QName get(String name) {
        return retrieveCachedQName(name, Namespace.NO_NAMESPACE);
    }


    @Override  //QNameCache
    public QName get(String localName, Namespace namespace, String qName) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override  //QNameCache
    public QName get(String name, Namespace namespace) {
        return retrieveCachedQName(name,namespace);
    }

    @Override  //QNameCache
    protected Map getNamespaceCache(Namespace namespace) {
        throw new UnsupportedOperationException("Not implemented");
    }
    
    @Override  //QNameCache
    protected Map createMap() {
        throw new UnsupportedOperationException("Not implemented");
    }
    
    @Override  //QNameCache
    public QName intern(QName qname) {
        throw new UnsupportedOperationException("Not implemented");
    }
}
