/*
 * Parse-time handler for one tool element. It reads an optional toolTip from the tool tag, then
 * rebuilds the MathML math element inside it as an Element tree. A namespaced start tag creates an
 * element, attaches it to the loader's top element and pushes it onto the element stack. Character
 * data collects in the loader's buffer and is flushed into a Text node before the next child
 * element or at an end tag, which keeps mixed content in order. ToolNormalizer later fills
 * formattedMathElement and replaces mathElement with its child.
 */
package com.obdelio.xmleditext.mathml.pane;

import com.obdelio.util.StringUtil;
import com.obdelio.util.XMLText;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class Tool implements PalettesLoader.Delegate {

    public String toolTip;

    /**
     * After parsing, this is the math root. ToolNormalizer replaces it with that root's single
     * child element.
     */
    public Element mathElement;

    /**
     * Set only by ToolNormalizer; until then toString prints "null" for it.
     */
    public String formattedMathElement;

    public Tool() {
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        toString(builder);
        return builder.toString();
    }

    public void toString(StringBuilder builder) {
        builder.append("    ").append("Tool");
        if (toolTip != null) {
            builder.append(" toolTip=\"").append(toolTip).append('"');
        }
        builder.append('\n');
        builder.append(formattedMathElement);
        builder.append('\n');
    }

    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes attributes,
                             PalettesLoader loader) throws SAXException {
        // In no namespace, only the tool tag itself is accepted, so an un-namespaced element
        // inside math is rejected.
        if ("".equals(namespaceURI)) {
            if ("tool".equals(localName)) {
                String s = attributes.getValue("toolTip");
                if (s != null) {
                    s = XMLText.collapseWhiteSpace(s);
                    if (s.length() == 0) {
                        throw new SAXException(Msg.msg(
                                                   "PL.invalidAttribute",
                                                   "toolTip", qName));
                    }
                    // Particular case: for onscreen toolTip, one can insert a
                    // line break by escaping the Newline character as \n.
                    if (s.indexOf("\\n") >= 0) {
                        // For example, the attribute text a\nb (backslash, n) becomes a two-line
                        // tooltip.
                        s = StringUtil.replaceAll(s, "\\n", "\n");
                    }
                    this.toolTip = s;
                }

            } else {
                throw new SAXException(Msg.msg(
                                           "PL.unexpectedElement", qName));
            }
        } else {
            // Attributes are keyed by namespace URI and local name, so their source prefixes are
            // not kept.
            Element element = new Element(Name.get(namespaceURI, localName));
            for (int i = 0, n = attributes.getLength(); i < n; ++i) {
                String uri = attributes.getURI(i);
                String name = attributes.getLocalName(i);
                String value = attributes.getValue(i);
                element.putAttribute(Name.get(uri, name), value);
            }

            // The first namespaced element in a tool must be MathML math. Any other element there
            // throws.
            if (this.mathElement == null) {
                if (!(Namespace.MATHML.uri.equals(namespaceURI)
                      && "math".equals(localName))) {
                    throw new SAXException(Msg.msg(
                                               "PL.unexpectedElement", qName));
                }
                this.mathElement = element;

                // The following definitely sets tool.mathElement.document.
                new Document().appendChild(this.mathElement);

            } else {
                // Pending text is flushed into the parent before the child is appended. For
                // example, mrow containing "a", then mi, then "b" yields Text a, mi, Text b, with
                // b flushed at the mrow end tag.
                Element parentElement = loader.topElement();
                String s = loader.flushChars();
                if (s != null) {
                    parentElement.appendChild(new Text(s));
                }
                parentElement.appendChild(element);
            }

            loader.pushElement(element);
        }
    }

    public void characters(char[] ch, int start, int length,
                           PalettesLoader loader) throws SAXException {
        // Text before the math element starts, such as whitespace after the tool tag, is never
        // buffered.
        if (this.mathElement != null) {
            loader.appendChars(ch, start, length);
        } // else ignored
    }

    public void endElement(String namespaceURI, String localName,
                           String qName, PalettesLoader loader)
        throws SAXException {
        // The tool's own end tag also ends this delegate's turn, handing events back to the
        // enclosing section.
        if ("".equals(namespaceURI) && "tool".equals(localName)) {
            // Text after the math element is dropped, so it never reaches the next tool.
            loader.flushChars();
            loader.popDelegate();
        } else {
            // topElement is still the element being closed here, so its trailing text is attached
            // to it before it is popped.
            String s = loader.flushChars();
            if (s != null) {
                loader.topElement().appendChild(new Text(s));
            }
            loader.popElement();
        }
    }
}
