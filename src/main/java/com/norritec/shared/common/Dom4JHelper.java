package com.norritec.shared.common;

import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Attribute;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.DOMReader;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A class of static methods that provide convenient ways of working with
 * Dom4J.
 */
public final class Dom4JHelper {
    
    /**
     * Shared by all threads; it is passed to LoggedException.wrap so creation failures are logged
     * before being rethrown.
     */
    private static final Logger logger = LoggerFactory.getLogger(Dom4JHelper.class);
    
    /* The SAXParser instances are cached thread local. Calling reset on a cached SAXParser
       is cheaper than creating a complete new instance; if reset is not supported,
       a new parser is created for each use.
    */
    private static class CachedSAXParser {
        
        /**
         * Created on first use and kept for this thread. If creation throws, it stays null and the
         * next call tries again.
         */
        private SAXParserFactory factory = null;
        /**
         * Null means caching is off for this thread. It becomes null when reset fails, after which
         * every use builds a new parser.
         */
        private SAXParser saxParser = null;
        
        /**
         * Returns the cached parser after resetting it, or a new parser if the
         * cached one cannot be reset.
         * 
         * @return the parser to use
         */
        private SAXParser getParser() {
            // Resetting clears state left by the previous parse on this thread. If reset is
            // unsupported, the cached parser is dropped for good, not just for this call.
            if (saxParser != null) {
                try {
                    saxParser.reset();
                    // reset restores the parser's initial features, so it is hardened again.
                    XMLParserHelper.hardenSAXParser(saxParser);
                } catch (UnsupportedOperationException usoe) {
                    // Method not available - very unlikely:
                    saxParser = null;
                }
            }
            // A parser from newParser is never stored here, so without caching every call pays
            // full creation cost.
            return (saxParser != null) ? saxParser : newParser();
        }
        
        /**
         * Builds the parser once and checks that reset works. Any Throwable from reset, including
         * an Error, only turns caching off with a warning. A creation failure propagates, and
         * nothing is stored in the ThreadLocal.
         */
        public CachedSAXParser() {
            try {
                saxParser = newParser();
            } catch (Exception e) {
                throw LoggedException.wrap(logger, "Unexpected Exception while creating SAXParser", e);
            }
            
            try {
                saxParser.reset();
            } catch (Throwable t) {
                logger.warn("Cannot cache SAXParser instances for improved performance (JAXP 1.3 required)");
                saxParser = null;
            }
        }
        
        /**
         * Lazy. A failed attempt is retried on the next call because the field is left null.
         */
        private SAXParserFactory getFactory() {
            if (factory == null) {
                try {
                    factory = XMLParserHelper.getSAXParserFactory();
                } catch (Exception e) {
                    throw LoggedException.wrap("Unexpected Exception while creating SAXParserFactory", e);
                }
            }
            return factory;
        }
        
        /**
         * This method returns a hardened SAXParser.
         * 
         * @return new SAXParser instance
         */
        private SAXParser newParser() {
            SAXParser parser = null;
            
            try {
                // Every parser, cached or not, passes through hardenSAXParser before it is
                // returned.
                parser = XMLParserHelper.hardenSAXParser(getFactory().newSAXParser());
            } catch (Exception e) {
                throw LoggedException.wrap(logger, "Unexpected Exception while creating SAXParser", e);
            }
            return parser;
        }
    }
    
    /**
     * SAXParser instances are not thread-safe, so each thread gets its own, created on first use
     * by getSAXParser.
     */
    private static final ThreadLocal<CachedSAXParser> SAX_PARSER = new ThreadLocal<CachedSAXParser>();
    /**
     * The CDATA terminator is kept as two halves so addSafeCDATA can close one section after "]]"
     * and open the next with ">".
     */
    private static final String CDATA_ENDING_START = "]]";
    private static final String CDATA_ENDING_END = ">";
    private static final String CDATA_ENDING = 
        CDATA_ENDING_START + CDATA_ENDING_END;
    /**
     * Pattern.quote makes the ']' characters literal, not a character class.
     */
    private static final Pattern CDATA_ENDING_PATTERN = Pattern.compile(Pattern.quote(CDATA_ENDING));
    
    /**
     * Read once at class load. When true, parseText does not install the no-op resolver for
     * documents with a DOCTYPE.
     */
    private static boolean hardenXmlParsers = ApplicationProperties.getNullableBooleanProperty("spl.runtime.hardenxmlparsers");
    
    // Whether DOCTYPE declarations may be disallowed when parsing
    private static boolean limitDtdEntityExpansion = ApplicationProperties.getNullableBooleanPropertyDefaultedToTrue("spl.runtime.disallowdtdentityexpansion");

    private Dom4JHelper() {
    }
    
    /**
     * Adds a string of content to the element as a CDATA section. This method handles
     * the case where the text contains the CDATA ending character sequence.
     * 
     * @param element the element to receive the CDATA section
     * @param string the content to add
     *
     */
    public static void addSafeCDATA(Element element, 
        String string) {
        // Splits the text wherever "]]>" occurs, so that no single CDATA section contains it. For
        // "a]]>b" it adds CDATA "a]]" and then CDATA ">b", which read back as "a]]>b". An empty
        // string adds one empty CDATA section. A null string throws NullPointerException from
        // matcher.
        Matcher matcher = CDATA_ENDING_PATTERN.matcher(string);
        int start = 0;
        StringBuilder builder = new StringBuilder();
        
        while (matcher.find()) {
            int matcherStart = matcher.start();
            
            // Skips an empty substring when a match is at index 0 or directly follows the previous
            // match.
            if (start != matcherStart) {
                builder.append(string.substring(start, matcherStart));
            }
            
            builder.append(CDATA_ENDING_START);
            element.addCDATA(builder.toString());
            // The next section must start with ">" so the split terminator rejoins when the text
            // is read back.
            builder = new StringBuilder(CDATA_ENDING_END);
            start = matcher.end();
        }
        
        if (start != string.length()) {
            builder.append(string.substring(start));
        }
        
        element.addCDATA(builder.toString());
    }
    
    /**
     * Removes any nodes from the list that cannot be cast into an {@link Element}
     * and performs the cast.
     * 
     * @param nodes the node list to be filtered and cast
     * @return the list of only elements
     */
    public static List<Element> filterElements(List<Node> nodes) {
        // Returns a new list in the original order; the input list is not changed.
        List<Element> elements = new ArrayList<Element>();
        
        for (Node node : nodes) {
            // The cast relies on every ELEMENT_NODE node being an Element.
            if (Node.ELEMENT_NODE == node.getNodeType()) {
                elements.add((Element)node);
            }
        }
        
        return elements;
    }
    
    /**
     * Returns elements based on the XPath expression beginning at the current
     * context node (this element instance).
     * 
     * @param currentElement the context node
     * @param xpath the XPath expression
     * @return the resulting (filtered) elements
     */
    public static List<Element> selectElements(Element currentElement, String xpath) {
        return filterElements(currentElement.selectNodes(xpath));
    }
    
    /**
     * Returns elements based on the XPath expression beginning at the current
     * context node (this element instance).
     * 
     * @param currentElement the context node
     * @param xpathExpression the XPath expression
     * @param comparisonXPathExpression the XPath expression to compare the nodes with
     * @return the resulting (filtered) elements
     */
    public static List<Element> selectElements(Element currentElement, String xpathExpression,
        String comparisonXPathExpression) {
        // dom4j sorts the selected nodes by the value of the comparison expression, and
        // filterElements keeps that order.
        return filterElements(currentElement.selectNodes(xpathExpression, comparisonXPathExpression));
    }
    
    /**
     * Returns elements based on the XPath expression beginning at the current
     * context node (this element instance).
     * 
     * @param doc the current context document
     * @param xpathExpression the XPath expression
     * @return the resulting (filtered) elements
     */
    public static List<Element> selectElements(Document doc, String xpathExpression) {
        return filterElements(doc.selectNodes(xpathExpression));
    }
    
    /**
     * Returns the single sub-element of the provided name of the parent. If there 
     * are multiple sub-elements of the provided name, an exception will be thrown.
     * 
     * @param parent the element that might have the sub-element we are looking for
     * @param name the name of the element we are looking for
     * @return the sub-element of the provided name
     */
    public static Element getSameNameSpacedElement(Element parent, String name) {
        // Returns null for no match and throws MoreThanOneElementException for two or more.
        List<Element> children = getSameNameSpacedElements(parent, name);
        
        if (children.isEmpty()) {
            return null;
        }
        if (children.size() == 1) { 
            return children.get(0); 
        }
        
        throw new MoreThanOneElementException("There are multiple elements named " +  
            name + ", when only a single element is expected.");
    }
    
    /**
     * Returns all sub-elements of the provided name of the parent.
     * 
     * @param parent the element that might have the sub-element we are looking for
     * @param name the name of the child elements we are looking for
     * @return the sub-elements of the provided name
     *
     * @deprecated This method is the same as {@link #getSameNameSpacedElements(Element, String)}.
     */
    @Deprecated
    public static List<Element> getBackedSameNameSpacedElements(Element parent, String name) {
        return getSameNameSpacedElements(parent, name);
    }
    
    /**
     * Gets the list of all elements with the provided name that have the same namespace
     * as the given element. 
     * 
     * @param parent the parent whose elements will be listed
     * @param name the desired name
     * @return a list of the elements with that name
     */
    public static List<Element> getSameNameSpacedElements(Element parent, String name) {
        Namespace ns = parent.getNamespace();
        
        // Only direct children are searched, and the name is resolved in the parent's namespace. A
        // child with the same local name in another namespace does not match, whatever its prefix.
        QName qname = FastDocumentFactory.getInstance().createQName(name, ns);
    
        return parent.elements(qname);
    }
    
    

    /**
     * Gets the list of all elements that have the same namespace
     * that the given element. This will not be a live list, changes to the tree will
     * not be reflected until the list is queried again. changes to the list 
     * will not be reflected in the tree until the list is queried again.
     * 
     * @param element the element whose elements will be listed
     * @return a list of the elements with that name
     */
    public static List<Element> getSameNameSpacedElements(Element element) {
        Namespace namespace = element.getNamespace();
        // Filters a copy, so iter.remove never touches the element's content.
        List<Element> list = new ArrayList<Element>(element.elements());
        Iterator<Element> iter = list.iterator();
        
        while (iter.hasNext()) {
            Element each = iter.next();
            
            if (!each.getNamespace().equals(namespace)) {
                iter.remove();
            }
        }
        
        return list;
    }
    
    /**
     * Gets the list of all attributes on the element that have the same namespace
     * as the given element. This will not be a live list, changes to the tree will
     * not be reflected until the list is queried again. changes to the list 
     * will not be reflected in the tree until the list is queried again.
     * 
     * @param element the element whose attributes will be listed
     * @return a list of the attributes
     */
    public static List<Attribute> getSameNameSpacedAttributes(Element element) {
        Namespace namespace = element.getNamespace();
        // Unprefixed attributes are in no namespace under XML namespaces. For <x:a xmlns:x="u"
        // b="1" x:c="2">, only x:c is returned and b is not.
        List<Attribute> attributes = new ArrayList<Attribute>(element.attributes());
        Iterator<Attribute> iter = attributes.iterator();
        
        while (iter.hasNext()) {
            Attribute each = iter.next();
            
            if (!each.getNamespace().equals(namespace)) {
                iter.remove();
            }
        }
        
        return attributes;
    }

    /**
     * Gets the list of all elements that have a different name space that
     * the given element. This will not be a live list, changes to the tree will
     * not be reflected until the list is queried again. changes to the list 
     * will not be reflected in the tree until the list is queried again.
     * 
     * @param element the element whose elements will be listed
     * @return a list of the elements with that name
     */
    public static List<Element> getDifferentNameSpacedElements(Element element) {
        // The exact complement of getSameNameSpacedElements(Element); together the two lists cover
        // every child element.
        Namespace namespace = element.getNamespace();
        List<Element> list = new ArrayList<Element>(element.elements());
        Iterator<Element> iter = list.iterator();
        
        while (iter.hasNext()) {
            Element each = iter.next();
            
             if (each.getNamespace().equals(namespace)) {
                 iter.remove();
             }
        }
        
        return list;
    }
    
    /**
     * Gets the list of all attributes with a different name space that
     * the given element. This will not be a live list, changes to the tree will
     * not be reflected until the list is queried again. changes to the list 
     * will not be reflected in the tree until the list is queried again.
     * 
     * @param element the element whose attributes will be listed
     * @return a list of the attributes
     */
    public static List<Attribute> getDifferentNameSpacedAttributes(Element element) {
        // The complement of getSameNameSpacedAttributes. In the <x:a b="1" x:c="2"> example, b is
        // returned here.
        Namespace namespace = element.getNamespace();
        List<Attribute> attributes = new ArrayList<Attribute>(element.attributes());
        Iterator<Attribute> iter = attributes.iterator();
        
        while (iter.hasNext()) {
            Attribute each = iter.next();
            
            if (each.getNamespace().equals(namespace)) {
                iter.remove();
            }
        }
        
        return attributes;
    }

    /**
     * Returns the value of the attribute with the given name in the namespace
     * of the element, if present.
     * 
     * @param element the element on which to find the attribute value
     * @param name the name of the attribute
     * @return the attribute value, or null if not present
     */
    public static String getSameNameSpacedAttributeValue(Element element,
                                                                  String name) {
        Namespace ns = element.getNamespace();
        // For an element in a namespace, a plain unprefixed attribute is in no namespace and is
        // not found by this lookup.
        QName qName = FastDocumentFactory.getInstance().createQName(name, ns);
        
        return element.attributeValue(qName);
    }
    
    public static List<Element> getElements(Element element, String name) {
        return element.elements(name);
    }
    
    public static List<Element> getElements(Element element) {
        return element.elements();
    }
    
    public static List<Attribute> getAttributes(Element element) {
        return element.attributes();
    }

    /**
     * Writes the document in pretty print style, trimming text enabled (unsafe).
     * 
     * @param doc the document to be written to
     * @return the printed doc
     */
    public static String unsafePrettyPrint(Branch doc) {
        OutputFormat format = createUnsafeTrimmingPrettyFormatter();
        
        return print(doc, format);
    }
    
    /**
     * Use for unsafe XML printing that trims text.
     * 
     * @return formatter that trims text
     */
    public static OutputFormat createUnsafeTrimmingPrettyFormatter() {
        // dom4j's pretty-print format trims text by default, so whitespace inside text nodes can
        // change and is not restored when the output is parsed.
        OutputFormat format = OutputFormat.createPrettyPrint();
        
        return format;
    }
    
    /**
     * Use for new XML printed pretty codes, this is safe from data loss but don't use side by
     * side with deprecated, unsafe, trimming methods.
     * 
     * @return format that does not trim (safe)
     */
    public static OutputFormat createSafeNontrimmingPrettyPrintFormatter() {
        OutputFormat format = OutputFormat.createPrettyPrint();
        
        // Keeps text whitespace as it is; indentation and newlines are still added between
        // elements.
        format.setTrimText(false);
        
        return format;
    }
    
    /**
     * Writes the document in pretty print style, trimming text not enabled.
     * 
     * @param doc the document to print
     * @return the printed XML
     */
    public static String prettyPrint(Branch doc) {
        OutputFormat format = createSafeNontrimmingPrettyPrintFormatter();
        
        return print(doc, format);
        
    }
    
    /**
     * Writes the document in pretty print style.
     * 
     * @deprecated Same as {@link #prettyPrint(Branch)}.
     * 
     * @param doc the XML doc to print
     * @return the pretty printed XML
     */
    @Deprecated
    public static String safePrettyPrint(Branch doc) {
        return prettyPrint(doc);
    }
    
    /**
     * Writes the document in pretty print style.
     * 
     * @param doc the document
     * @return the printed XML
     */
    public static String prettyPrintForConfigTool(Branch doc) {
        // Trims text, because this is dom4j's default, and omits the XML declaration.
        OutputFormat format = OutputFormat.createPrettyPrint();
        
        format.setSuppressDeclaration(true);
        
        return print(doc, format);
    }
    
    /**
     * Converts doc to a string.
     * 
     * @param doc the document to be printed
     * @param format the format to use
     * @return the string representation of the document
     */
    public static String print(Branch doc, OutputFormat format) {
        // An IOException is wrapped and thrown. A StringIndexOutOfBoundsException from the
        // requested format triggers a second write instead.
        Writer stringWriter = new StringWriter();
        XMLWriter writer = new XMLWriter(stringWriter, format);
        
        try {
            writer.write(doc);
            
            return stringWriter.toString();
        } catch (IOException e) {
            throw LoggedException.wrap(logger, "Error pretty printing document", e);
        }
        // Fall back to the compact format when writing with the given format fails.
        catch (StringIndexOutOfBoundsException stringEx) {
            // The fallback ignores the caller's format. dom4j's compact format has no indentation
            // or newlines and trims text.
            OutputFormat tempFormat = OutputFormat.createCompactFormat();
            // A fresh writer discards any partial output from the failed first attempt.
            stringWriter = new StringWriter();
            writer = new XMLWriter(stringWriter, tempFormat);
            
            try {
                writer.write(doc);
            } catch (IOException e) {
                throw LoggedException.wrap(logger, "Error printing document", e);
            }
            
            return stringWriter.toString();
        }
    }
    
    /**
     * Parses the given XML document (as a string) into a new {@link Document}.
     * @param text the XML document to be parsed.
     * @see #parseText(String, boolean)
     * @return the parsed document
     * @throws DocumentException 
     */
    public static Document parseText(String text) throws DocumentException {
        
        // Defaults: no merging, no whitespace stripping, and DOCTYPE declarations allowed.
        return parseText(text, false, false, false);
    }
    
 
    /**
     * Parses the given XML document (as a string) into a new {@link Document} - used if DTD not expected at all.
     * @param text the XML document to be parsed.
     * @param dtdNotExpectedInXML   if true DTD is stated NOT expected in XML
     * @see #parseText(String, boolean)
     * @return the parsed document
     * @throws DocumentException 
     */
    public static Document parseText(String text, boolean dtdNotExpectedInXML) throws DocumentException {
        
        return parseText(text, false, false, dtdNotExpectedInXML);
    }
    
    /**
     * Parses the given XML document (as a string) into a new {@link Document}.
     * @param text the XML document to be parsed.
     * @param mergeAdjacentText 
     *     true indicates that adjacent text nodes are merged into a single text node, 
     *     false implies they are not.
     * @param stripWhiteSpaceText 
     *     the whitespace modifications to be made when constructing the text nodes
     * @param dtdNotExpectedInXML   if true DTD is stated NOT expected in XML
     * @see #parseText(String)
     * @return the parsed document
     * @throws DocumentException 
     */
    public static Document parseText(String text, 
        boolean mergeAdjacentText, 
        boolean stripWhiteSpaceText, 
        boolean dtdNotExpectedInXML)
    throws DocumentException {
        XMLReader xmlReader;
        
        try {
            // Uses this thread's parser, which getSAXParser has just reset or replaced.
            xmlReader = getSAXParser().getXMLReader();
        } catch (SAXException se) {
            throw LoggedException.wrap(logger, "Unexpected SAXException while retrieving cached XMLReader", se);
        }
        
        SAXReader reader = XMLParserHelper.getSAXReader(xmlReader);
        
        // Disallow DOCTYPE declarations when no DTD is expected in the XML.
        if (Dom4JHelper.limitDtdEntityExpansion) {
            try {
                // Sets the feature on every call, to true or false. A value from an earlier call
                // on the reused reader therefore never carries over. A parser that rejects the
                // feature ends the call with a wrapped exception.
                reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", dtdNotExpectedInXML);
            } catch (SAXException se) {
                throw LoggedException.wrap(logger, "UnexpectedSAXException while setting the feature DISALLOW_DOCTYPE_DECL", se);
            }
        }
        
        reader.setStripWhitespaceText(stripWhiteSpaceText);
        reader.setMergeAdjacentText(mergeAdjacentText);
        
        // Trims element names and takes QNames from the concurrent cache.
        reader.setDocumentFactory(FastDocumentFactory.getInstance());
        
        // (X)HTML documents with a DOCTYPE resolve their DTD through the XHTML resolver.
        // Otherwise, unless the parsers are hardened, entities of a DOCTYPE are resolved
        // by the no-op resolver.
        if (StringUtilities.isBlankOrNull(text) == false && 
                -1 != text.indexOf("<!DOCTYPE") && (-1 != text.indexOf("XHTML") || -1 != text.indexOf("HTML"))) {
            // These are plain case-sensitive substring checks over the whole text, not only the
            // DOCTYPE. A "<!DOCTYPE note>" document with "HTML" inside a text node still takes
            // this branch.
            reader.setEntityResolver(new XHtmlEntityResolver());
        } else if (!Dom4JHelper.hardenXmlParsers) {
            if (StringUtilities.isBlankOrNull(text) == false && -1 != text.indexOf("<!DOCTYPE")) {
                reader.setEntityResolver(new NoOpEntityResolver());
            }
        }

        // A null text gets past the checks above but throws NullPointerException in the
        // StringReader constructor.
        InputSource source = new InputSource(new StringReader(text));
        
        return reader.read(source);
    }
    
    /**
     * The parser is stored only after CachedSAXParser is built successfully. A failed construction
     * is retried on the next call from the same thread.
     */
    private static SAXParser getSAXParser() {
        CachedSAXParser cachedParser = SAX_PARSER.get();
        
        if (cachedParser == null) {
            cachedParser = new CachedSAXParser();
            SAX_PARSER.set(cachedParser);
        }
        
        return cachedParser.getParser();
    }
    
    /**
     * Sets the text of the element, wrapping the text in a CDATA section if necessary to
     * preserve the formatting. In particular, text with tabs, newlines or double spaces
     * in it gets wrapped in CDATA.
     * 
     * @param element the element to change
     * @param text the new text
     * 
     */
    public static void setFormatSensitiveText(Element element, 
        String text) {
        // Right-trimming first stops trailing newlines or spaces from forcing CDATA; leading
        // whitespace is kept. "a b\n" becomes plain text "a b", while "a  b" or "a\tb" is written
        // as CDATA.
        String newText = StringUtilities.rightTrim(text);
        
        // If the text has special structure, wrap it in CDATA so it does not get trimmed.
        if ((newText.indexOf('\n') < 0) && (newText.indexOf('\t') < 0) &&
                !newText.contains("  ")) {
            // This replaces any existing text nodes with a single text node.
            element.setText(newText);
        } else {
            // Remove all text nodes before adding the CDATA content:
            Dom4JHelper.removeTextNodes(element);
            
            // More than one CDATA section is added if the text contains "]]>".
            addSafeCDATA(element, newText);
        }
    }
    
    /**
     * Removes all text, CDATA and entity reference nodes from the content of the element.
     * 
     * @param elem the element to clean
     */
    public static void removeTextNodes(Element elem) {
        // Removing through the iterator of content() changes the element itself. Comments,
        // processing instructions and child elements are kept. Any other content type throws.
        Iterator it = elem.content().iterator();
        
        while (it.hasNext()) {
            Object next = it.next();
            
            if (next instanceof String) {
                it.remove();
            } else if (next instanceof Node) {
                Node node = (Node)next;
                
                switch (node.getNodeType()) {
                    case Node.CDATA_SECTION_NODE:
                    case Node.TEXT_NODE:
                    case Node.ENTITY_REFERENCE_NODE:
                        it.remove();
                        
                        break;
                }
            } else {
                throw LoggedException.raised(logger, "Unexpected node content element " + next + " on " + elem);
            }
        }
    }
    
    
    /**
     * Creates a new document
     * @return the new document
     */
    public static Document createDocument() {
        FastDocumentFactory factory = FastDocumentFactory.getInstance();
        Document doc = factory.createDocument();
        
        return doc;
    }
    
    /**
     * Creates a new document with a root element node of the given name.
     * @param localRootElementName 
     *     the name of the root element to create 
     * @return the new document with the root node populated.
     */
    public static Document createDocument( String localRootElementName ) {
        FastDocumentFactory factory = FastDocumentFactory.getInstance();
        Document doc = factory.createDocument();
        doc.addElement(localRootElementName);
        
        return doc;
    }
    
    
    /**
     * Creates a new document with an existing element as the root element node. This element is attached
     * to the document.
     * @param element the element to use as the root element.
     * @return the new document
     */
    public static Document createDocument(Element element) {
        FastDocumentFactory factory = FastDocumentFactory.getInstance();
        Document doc = factory.createDocument(element);
        
        return doc;
    }
    
    /**
     * Creates a new element with the given local name.
     * @param name the local name of the element
     * @return the new element
     */
    public static Element createElement(String name) {
        return FastDocumentFactory.getInstance().createElement(name);
    }

    
    
    /**
     * Copies the text, attributes and child elements of one element into another element.
     * Child elements are cloned so that they are not connected to the 
     * source element.
     * 
     * @param in the source of the contents
     * @param out the destination of the contents
     */
    public static void copyElementContent(Element in, Element out) {
        // getText returns only the direct text of in, and setText replaces out's existing text.
        // Text inside child elements arrives with the clones.
        out.setText(in.getText());
        
        for (Attribute each : getAttributes(in)) {
            // An attribute with the same QName already on out is overwritten.
            out.addAttribute(each.getQName(), each.getValue());
        }
        
        for (Element each : getElements(in)) {
            // A clone has no parent. Adding the original child would fail because it already
            // belongs to in.
            Element clone = (Element)each.clone();
            
            out.add(clone);
        }
    }
    
    /**
     * Copies all of the child elements of one element into another element.
     * Clean copies are made so that the contents are not connected to the 
     * source element.
     * 
     * @param in the source of the child elements
     * @param out the destination of the child elements
     */
    public static void copyChildElements(Element in, Element out) {
        for (Element each : getElements(in)) {
            Element clone = (Element)each.clone();
            
            out.add(clone);
        }
    }
    
    /**
     * Wraps an XML document, so that a new root element is created. The
     * existing root element becomes the only child element. It is possible to
     * reverse this process by taking the contents of the existing single
     * sub-element of the root and placing then under the root.
     * 
     * @param xml the existing XML document to wrap
     * @param element the name of the new root-element element
     * @return the new wrapper XML document
     * @throws DocumentException 
     */
    public static Document wrapXml(String xml, String element) throws DocumentException {
        // Parsed with parseText's defaults.
        Document xmlDoc = parseText(xml);
        Element rootElement = xmlDoc.getRootElement();
        // The root must be detached first: a document holds only one root element, and a node with
        // a parent cannot be added elsewhere. For "<a/>" and "w", the result is <w><a/></w>.
        xmlDoc.remove(rootElement);
        
        Element newRoot = xmlDoc.addElement(element);
        newRoot.add(rootElement);
        
        return xmlDoc;
    }
    
    /**
     * Reverses the effects of the method {@link #wrapXml(String, String)}.
     * I.e. the existing root element is assumed to have one child element. A copy
     * of this element is placed in a new document and this document is
     * returned
     * 
     * @param doc the existing XML document in which we wish to unwrap
     * @return the new unwrapped document
     */
    public static Document unwrapXml(Document doc) {
        // Takes the first child element, even if there are several. If the root has no child
        // element, root is null and createCopy throws NullPointerException. Text directly under
        // the wrapper is dropped. The new document comes from DocumentHelper, not
        // FastDocumentFactory.
        Element root = (Element)doc.getRootElement().selectSingleNode("*");
        
        // Copy the element so that the original document stays unchanged.
        return DocumentHelper.createDocument(root.createCopy());
    }
    
    
    

    /**
     * Converts a DOM (w3c) document to a DOM4J document.
     * 
     * @param domDocument the DOM (Java/w3c) document to convert
     * @return the dom4j document
     */
    public static Document w3cToDom4J(org.w3c.dom.Document domDocument) {
        DOMReader  domReader = new DOMReader();
        
        return  domReader.read(domDocument);
    }

}
