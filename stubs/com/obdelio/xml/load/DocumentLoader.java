// Stands in for the host editor's API: reads XML into a Document.
package com.obdelio.xml.load;

import com.obdelio.util.XMLUtil;
import com.obdelio.xml.doc.Comment;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.ProcessingInstruction;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.doc.Tree;
import com.obdelio.xml.name.Name;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Loads XML documents with the JDK's namespace-aware SAX parser. All text is kept, including
 * whitespace, as are comments and processing instructions; adjacent character data becomes one
 * Text node.
 */
public class DocumentLoader
{
    /**
     * Loads the document at url.
     */
    public Document load(URL url)
        throws IOException, SAXException
    {
        SAXParser parser;
        try {
            parser = XMLUtil.newSAXParser();
        } catch (ParserConfigurationException ex) {
            throw new SAXException(ex);
        }
        Builder builder = new Builder();
        parser.setProperty("http://xml.org/sax/properties/lexical-handler", builder);
        parser.parse(new InputSource(url.toExternalForm()), builder);
        return builder.doc;
    }

    /**
     * Returns "systemId:line:column: message", leaving out the parts that are not known.
     */
    public static String format(SAXParseException ex)
    {
        StringBuilder buf = new StringBuilder();
        if (ex.getSystemId() != null) {
            buf.append(ex.getSystemId());
        }
        if (ex.getLineNumber() > 0) {
            buf.append(buf.length() > 0 ? ":" : "").append(ex.getLineNumber());
            if (ex.getColumnNumber() > 0) {
                buf.append(':').append(ex.getColumnNumber());
            }
        }
        if (buf.length() > 0) {
            buf.append(": ");
        }
        return buf.append(ex.getMessage()).toString();
    }

    /**
     * Builds the tree from the SAX events.
     */
    private static final class Builder extends DefaultHandler2
    {
        final Document doc = new Document();
        private Tree current = doc;
        private final StringBuilder chars = new StringBuilder();
        private boolean inDTD;

        private void flushChars()
        {
            if (chars.length() > 0) {
                current.appendChild(new Text(chars.toString()));
                chars.setLength(0);
            }
        }

        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes)
        {
            flushChars();
            Element element = new Element(Name.get(uri, localName));
            for (int i = 0, n = attributes.getLength(); i < n; ++i) {
                element.putAttribute(Name.get(attributes.getURI(i), attributes.getLocalName(i)),
                                     attributes.getValue(i));
            }
            current.appendChild(element);
            current = element;
        }

        public void endElement(String uri, String localName, String qName)
        {
            flushChars();
            current = current.getParent();
        }

        public void characters(char[] ch, int start, int length)
        {
            chars.append(ch, start, length);
        }

        public void ignorableWhitespace(char[] ch, int start, int length)
        {
            chars.append(ch, start, length);
        }

        public void processingInstruction(String target, String data)
        {
            flushChars();
            current.appendChild(new ProcessingInstruction(target, data == null ? "" : data));
        }

        public void comment(char[] ch, int start, int length)
        {
            if (!inDTD) {
                flushChars();
                current.appendChild(new Comment(new String(ch, start, length)));
            }
        }

        public void startDTD(String name, String publicId, String systemId)
        {
            inDTD = true;
        }

        public void endDTD()
        {
            inDTD = false;
        }
    }
}
