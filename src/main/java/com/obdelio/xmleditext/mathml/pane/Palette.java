/*
 * Builds one palette from a palette element as the delegate PalettesLoader calls for start tags,
 * text and end tags. The element needs an icon that resolves and loads and a non-blank label; each
 * section child becomes a new Section that is appended and handed control through pushDelegate.
 * The end tag is accepted only if at least one section was read. toString writes the palette
 * header followed by each section's own text.
 */
package com.obdelio.xmleditext.mathml.pane;

import com.obdelio.guiutil.IconResource;
import com.obdelio.util.ArrayUtil;
import com.obdelio.util.StringUtil;
import com.obdelio.util.XMLText;
import com.obdelio.xml.resolve.XMLCatalogs;

import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class Palette implements PalettesLoader.Delegate
{
    public IconResource icon;
    public String label;
    public Section[] sections;

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        toString(buf);
        return buf.toString();
    }

    /**
     * Dereferences icon and sections without checks, so it needs a fully parsed palette.
     */
    public void toString(StringBuilder buf)
    {
        buf.append("Palette");
        buf.append(" label=\"");
        buf.append(label);
        buf.append("\"");
        buf.append(" icon=\"");
        buf.append(icon.getDescription());
        buf.append("\"\n");

        for (Section section: sections) {
            section.toString(buf);
        }
    }

    public void startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes attributes,
                             PalettesLoader loader)
        throws SAXException
    {
        // Only no-namespace palette and section elements are accepted; anything else aborts
        // parsing with an error naming the element.
        if ("".equals(namespaceURI)) {
            if ("palette".equals(localName)) {
                String iconValue = attributes.getValue("icon");
                if (iconValue != null) {
                    iconValue = iconValue.trim();
                    if (iconValue.length() > 0) {
                        try {
                            // A relative icon path resolves against the loader's location; the
                            // resolved URL becomes the icon description that toString prints.
                            URL url = XMLCatalogs.resolveURI(iconValue,
                                                             loader.getLocation());
                            icon = new IconResource(url);
                            icon.setDescription(url.toExternalForm());
                        } catch (MalformedURLException ex) {
                            // ignore
                        }
                    }
                }
                // A malformed URI, a blank value or an image that fails to load all end in the
                // same missing-or-invalid error.
                if (icon == null || icon.image == null) {
                    throw new SAXException(Msg.msg("PL.missingOrInvalidAttribute",
                                                   "icon", qName));
                }

                String labelValue = attributes.getValue("label");
                if (labelValue != null) {
                    labelValue = XMLText.collapseWhiteSpace(labelValue);
                    if (labelValue.length() == 0) {
                        labelValue = null;
                    }
                }
                if (labelValue == null) {
                    throw new SAXException(Msg.msg("PL.missingOrInvalidAttribute",
                                                   "label", qName));
                }
                // A literal backslash-n in the label becomes a line break, so a label written as
                // Greek\nletters shows on two lines.
                if (labelValue.indexOf("\\n") >= 0) {
                    labelValue = StringUtil.replaceAll(labelValue, "\\n", "\n");
                }
                label = labelValue;
            } else if ("section".equals(localName)) {
                // Sections are appended in document order; the array stays null until the first
                // one.
                Section section = new Section();
                if (sections == null) {
                    sections = new Section[] { section };
                } else {
                    sections = ArrayUtil.insert(sections, sections.length, section);
                }

                // The new section becomes the current delegate and is given the same start tag it
                // was created for.
                loader.pushDelegate(section);
                section.startElement(namespaceURI, localName, qName,
                                     attributes, loader);
            } else {
                throw new SAXException(Msg.msg("PL.unexpectedElement", qName));
            }
        } else {
            throw new SAXException(Msg.msg("PL.unexpectedElement", qName));
        }
    }

    /**
     * Text directly inside the palette element is ignored.
     */
    public void characters(char[] cbuf, int start, int len,
                           PalettesLoader loader)
        throws SAXException
    {
    }

    public void endElement(String namespaceURI,
                           String localName,
                           String qName,
                           PalettesLoader loader)
        throws SAXException
    {
        // A palette without any section is rejected, naming its label; otherwise this delegate is
        // handed back with popDelegate.
        if (sections == null) {
            throw new SAXException(Msg.msg("PL.emptyPalette", label));
        }

        loader.popDelegate();
    }
}
