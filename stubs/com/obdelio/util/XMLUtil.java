// Stands in for the host editor's API: XML parser helpers.
package com.obdelio.util;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * XML parser helpers.
 */
public final class XMLUtil
{
    /**
     * Returns a new namespace-aware, non-validating SAX parser.
     */
    public static SAXParser newSAXParser()
        throws ParserConfigurationException, SAXException
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newSAXParser();
    }
}
