/*
 * Parses a palettes XML specification with SAX and returns the palettes it describes, in document
 * order. Each SAX callback goes to whichever delegate is on top of a delegate stack. The built-in
 * root handler accepts the palettes and palette elements, and deeper handlers push themselves when
 * their element starts and pop themselves when it ends. Tools also share this loader's element
 * stack and character buffer to rebuild their MathML subtree. load resets all of this state before
 * parsing, so every other public method assumes a load is in progress.
 */
package com.obdelio.xmleditext.mathml.pane;

import com.obdelio.util.XMLUtil;
import com.obdelio.xml.doc.Element;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class PalettesLoader extends DefaultHandler {

    /**
     * Filled by the root delegate as each palette element starts, so the order matches the
     * document.
     */
    private ArrayList<Palette> palettes;

    /**
     * The top entry receives every SAX event. The bottom entry is the root handler that load
     * pushes.
     */
    private Stack<Delegate> delegates;
    /**
     * Open MathML elements of the tool being parsed. The top element is the parent of the next
     * child element or text run.
     */
    private Stack<Element> elements;

    // For Tool only
    private char[] chars;
    /**
     * Number of valid characters at the start of chars. Text accumulates here until flushChars
     * turns it into a string.
     */
    private int charCount;

    private Locator locator;

    /**
     * Every field is re-created here, so the same loader can be used for another URL. Parse
     * errors, and a document with no palette, surface as SAXException.
     */
    public Palette[] load(URL paletteURL)
        throws ParserConfigurationException, IOException, SAXException {
        SAXParser parser = XMLUtil.newSAXParser();
        this.palettes = new ArrayList<Palette>();

        this.delegates = new Stack<Delegate>();
        pushDelegate(new DelegateImpl());
        this.elements = new Stack<Element>();

        this.chars = new char[256];
        this.charCount = 0;

        this.locator = null;

        // Passing the URL as a system ID gives the locator the system ID that getLocation later
        // turns back into a URL.
        parser.parse(paletteURL.toExternalForm(), this);

        int n = palettes.size();
        // A palettes root with no palette element is an error, not an empty result.
        if (n == 0) {
            throw new SAXException(Msg.msg("PL.emptySpec", paletteURL));
        }

        Palette[] pp = new Palette[n];
        palettes.toArray(pp);
        return pp;
    }

    // SAX ........................................................

    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes attributes)
        throws SAXException {
        // Pure dispatch: which handler sees the event depends only on what is on the delegate
        // stack now.
        topDelegate().startElement(
            namespaceURI, localName, qName, attributes, this);
    }

    public void characters(char[] ch, int start, int length)
        throws SAXException {
        topDelegate().characters(ch, start, length, this);
    }

    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException {
        topDelegate().endElement(namespaceURI, localName, qName, this);
    }

    // Reusable .............................................................

    public static interface Delegate {
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes attributes,
                                 PalettesLoader loader)
            throws SAXException;
        public void characters(char[] ch, int start, int length,
                               PalettesLoader loader) throws SAXException;
        public void endElement(String namespaceURI, String localName,
                               String qName, PalettesLoader loader)
            throws SAXException;
    }

    public void pushDelegate(Delegate delegate) {
        delegates.push(delegate);
    }

    public void popDelegate() {
        delegates.pop();
    }

    public Delegate topDelegate() {
        return delegates.peek();
    }

    /**
     * Needs the parser to have supplied a locator first. Returns null when the locator's system ID
     * is not a well-formed URL.
     */
    public URL getLocation() {
        URL currentDocument = null;
        try {
            currentDocument = new URL(locator.getSystemId());
        } catch (MalformedURLException impossible) {
            // ignored
        }

        return currentDocument;
    }

    public void pushElement(Element element) {
        elements.push(element);
    }

    public void popElement() {
        elements.pop();
    }

    public Element topElement() {
        return elements.peek();
    }

    public void appendChars(char[] ch, int start, int length)
        throws SAXException {
        // The buffer grows by the incoming length or by 256, whichever is larger, so one append
        // always fits. For example, a 256-char buffer holding 200 chars that receives 100 more
        // grows to 256 + 256 = 512.
        if (charCount + length > chars.length) {
            char[] newChars = new char[chars.length + Math.max(length, 256)];
            System.arraycopy(chars, 0, newChars, 0, charCount);
            chars = newChars;
        }
        System.arraycopy(ch, start, chars, charCount, length);
        charCount += length;
    }

    /**
     * Returns null rather than an empty string when nothing is pending. Resetting the count keeps
     * the capacity and starts the next text run fresh.
     */
    public String flushChars() {
        if (charCount <= 0) {
            return null;
        }
        // else
        String s = new String(chars, 0, charCount);
        charCount = 0;
        return s;
    }

    // Implementation ...........................................................

    private class DelegateImpl implements Delegate {
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes attributes,
                                 PalettesLoader loader) throws SAXException {
            // At the top level, only elements in no namespace are allowed.
            if (!"".equals(namespaceURI)) {
                throw new SAXException(Msg.msg("PL.unexpectedElement", qName));
            }

            // else

            if ("palettes".equals(localName)) {
                // root element: ignored
            } else if ("palette".equals(localName)) {
                Palette palette = new Palette();
                palettes.add(palette);
                // The palette is pushed before its own start tag is forwarded, so it reads that
                // tag and then receives the events for its content.
                pushDelegate(palette);
                palette.startElement(
                    namespaceURI, localName, qName, attributes, loader);
            } else {
                throw new SAXException(Msg.msg("PL.unexpectedElement", qName));
            }
        }

        public void characters(char[] ch, int start, int length,
                               PalettesLoader loader) throws SAXException {
            // ignored
        }

        public void endElement(String namespaceURI, String localName,
                               String qName, PalettesLoader loader)
            throws SAXException {
            // Runs for end tags that arrive while the root handler is on top, such as the end of
            // the palettes element.
            loader.popDelegate();
        }
    }
}
