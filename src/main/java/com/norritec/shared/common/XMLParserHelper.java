package com.norritec.shared.common;

import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Creates and hardens the SAX parsers used to read XML.
 */
public final class XMLParserHelper {

    private static final Logger logger = LoggerFactory.getLogger(XMLParserHelper.class);

    private static final String EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
    private static final String EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
    private static final String LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    private XMLParserHelper() {
    }

    /**
     * @return a new namespace aware factory
     */
    public static SAXParserFactory getSAXParserFactory() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        
        factory.setNamespaceAware(true);
        
        return factory;
    }

    /**
     * Turns off external general and parameter entities. When {@link ApplicationProperties#HARDEN_XML_PARSERS}
     * is true, the loading of external DTDs is turned off as well.
     * A reset of the parser restores the features, so a reused parser must be hardened again.
     * 
     * @param parser the parser to harden
     * @return the same parser
     */
    public static SAXParser hardenSAXParser(SAXParser parser) {
        try {
            XMLReader reader = parser.getXMLReader();
            
            reader.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
            reader.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
            if (ApplicationProperties.getNullableBooleanProperty(ApplicationProperties.HARDEN_XML_PARSERS)) {
                reader.setFeature(LOAD_EXTERNAL_DTD, false);
            }
        } catch (SAXException se) {
            throw LoggedException.wrap(logger, "Unexpected SAXException while hardening SAXParser", se);
        }
        
        return parser;
    }

    /**
     * @param xmlReader the reader to parse with
     * @return a dom4j reader on top of the given reader
     */
    public static SAXReader getSAXReader(XMLReader xmlReader) {
        return new SAXReader(xmlReader);
    }
}
