/*
 * Parse-time handler for one section element of a palette. It requires a non-blank title and
 * creates a Tool for each tool child, handing that child's events to the tool through the loader's
 * delegate stack. Namespaced or unknown children are rejected, and so is a section with no tools.
 * isUniform is not set here; ToolNormalizer sets it later. toString renders the section and its
 * tools as indented text.
 */
package com.obdelio.xmleditext.mathml.pane;

import com.obdelio.util.ArrayUtil;
import com.obdelio.util.XMLText;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class Section implements PalettesLoader.Delegate {

    public String title;

    /**
     * Stays null until the first tool starts, then grows by one per tool in document order.
     * endElement rejects a section that leaves it null.
     */
    public Tool[] tools;

    /**
     * Set by ToolNormalizer: it stays true only while consecutive tools' child elements have the
     * same name.
     */
    public boolean isUniform;

    public Section() {
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        toString(builder);
        return builder.toString();
    }

    /**
     * Appends the title line and then each tool's text. It expects tools to be non-null, which
     * holds once endElement has succeeded.
     */
    public void toString(StringBuilder builder) {
        builder.append("  Section title=\"").append(title).append("\"\n");

        for (Tool tool : tools) {
            tool.toString(builder);
        }
    }

    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes attributes,
                             PalettesLoader loader) throws SAXException {
        if (!"".equals(namespaceURI)) {
            throw new SAXException(Msg.msg("PL.unexpectedElement", qName));
        }

        // else

        if ("section".equals(localName)) {
            String s = attributes.getValue("title");
            if (s != null) {
                // A title made only of whitespace collapses to empty and is treated as missing.
                s = XMLText.collapseWhiteSpace(s);
                if (s.length() == 0) {
                    s = null;
                }
            }
            if (s == null) {
                throw new SAXException(Msg.msg(
                                           "PL.missingOrInvalidAttribute",
                                           "title", qName));
            }
            this.title = s;

        } else if ("tool".equals(localName)) {
            Tool tool = new Tool();
            if (this.tools == null) {
                this.tools = new Tool[] {tool};
            } else {
                // Inserting at index length appends, which keeps tools in document order.
                this.tools = ArrayUtil.insert(this.tools, this.tools.length,
                                              tool);
            }

            // The tool is pushed first so that it reads its own tool tag and then receives every
            // event up to its end tag.
            loader.pushDelegate(tool);
            tool.startElement(namespaceURI, localName, qName, attributes, loader);

        } else {
            throw new SAXException(Msg.msg("PL.unexpectedElement", qName));
        }
    }

    public void characters(char[] ch, int start, int length,
                           PalettesLoader loader) throws SAXException {
        // ignored
    }

    /**
     * Only the section's own end tag arrives here, because each tool pops itself at its tool end
     * tag.
     */
    public void endElement(String namespaceURI, String localName,
                           String qName, PalettesLoader loader)
        throws SAXException {
        if (this.tools == null) {
            throw new SAXException(Msg.msg("PL.emptySection", title));
        }

        // else

        loader.popDelegate();
    }
}
