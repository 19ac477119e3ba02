// Stands in for the host editor's API: writes an element as indented XML.
package com.obdelio.xml.save;

import com.obdelio.util.XMLText;
import com.obdelio.xml.doc.Comment;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.ProcessingInstruction;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.name.PrefixEntry;
import com.obdelio.xml.validate.DocumentType;
import com.obdelio.xml.validate.ElementType;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes an element and its descendants as indented XML. Elements with element-only content (the
 * document type allows them no text; for undeclared elements, when they have no text child) get
 * one child per line; other elements are written on one line, as they are. Long start tags wrap
 * between attributes. All namespaces are declared on the written element: its own namespace as
 * the default one when the prefix preferences bind "" to it and no descendant is in no namespace,
 * every other namespace with the first preferred prefix for it that is free, else "ns1", "ns2"...
 */
public class DocumentIndenter
{
    private final Writer out;
    private DocumentType docType;
    private int indent = 2;
    private int maxLineLength = 78;
    private boolean addOpenLines;
    private boolean favorInteroperability;
    private PrefixEntry[] prefixPreferences = new PrefixEntry[0];

    /** Column of the next character written. */
    private int column;
    /** The namespace declared as default, or null. */
    private Namespace defaultNamespace;
    /** Prefix of each namespace used with one, in declaration order. */
    private final LinkedHashMap<Namespace, String> prefixes = new LinkedHashMap<>();

    public DocumentIndenter(Writer out)
    {
        this.out = out;
    }

    /**
     * Sets the document type that tells element-only content; null: only the children tell.
     */
    public void setDocumentType(DocumentType docType)
    {
        this.docType = docType;
    }

    /** Sets the number of spaces per nesting level. */
    public void setIndent(int indent)
    {
        this.indent = indent;
    }

    /** Sets the line length past which start tags wrap between attributes. */
    public void setMaxLineLength(int maxLineLength)
    {
        this.maxLineLength = maxLineLength;
    }

    /** When set, a blank line separates the children of element-only content. */
    public void setAddOpenLines(boolean addOpenLines)
    {
        this.addOpenLines = addOpenLines;
    }

    /** When set, every non-ASCII character is written as a character reference. */
    public void setFavorInteroperability(boolean favorInteroperability)
    {
        this.favorInteroperability = favorInteroperability;
    }

    /** Sets the prefixes to use for namespaces, in order of preference ("": default namespace). */
    public void setPrefixPreferences(PrefixEntry[] prefixPreferences)
    {
        this.prefixPreferences = prefixPreferences;
    }

    /**
     * Writes element, declaring on it every namespace used below, and ends with a newline.
     */
    public void write(Element element)
        throws IOException
    {
        Namespace ns = element.getName().namespace;
        defaultNamespace = null;
        if (ns != Namespace.NONE && !usesNoNamespace(element)) {
            for (PrefixEntry entry : prefixPreferences) {
                if (entry.prefix.isEmpty() && entry.namespace == ns) {
                    defaultNamespace = ns;
                }
            }
        }
        prefixes.clear();
        prefixes.put(Namespace.XML, "xml");
        collectPrefixes(element);
        column = 0;
        writeElement(element, 0, true);
        out.flush();
    }

    private static boolean usesNoNamespace(Element element)
    {
        if (element.getName().namespace == Namespace.NONE) {
            return true;
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && usesNoNamespace((Element)child)) {
                return true;
            }
        }
        return false;
    }

    private void collectPrefixes(Element element)
    {
        if (element.getName().namespace != defaultNamespace) {
            addPrefix(element.getName().namespace);
        }
        for (int i = 0, n = element.getAttributeCount(); i < n; ++i) {
            addPrefix(element.getAttributeName(i).namespace);
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                collectPrefixes((Element)child);
            }
        }
    }

    private void addPrefix(Namespace ns)
    {
        if (ns == Namespace.NONE || prefixes.containsKey(ns)) {
            return;
        }
        String prefix = null;
        for (PrefixEntry entry : prefixPreferences) {
            if (prefix == null && entry.namespace == ns && !entry.prefix.isEmpty()
                && !prefixes.containsValue(entry.prefix)) {
                prefix = entry.prefix;
            }
        }
        for (int i = 1; prefix == null; ++i) {
            if (!prefixes.containsValue("ns" + i)) {
                prefix = "ns" + i;
            }
        }
        prefixes.put(ns, prefix);
    }

    private String qName(Name name, boolean isElement)
    {
        if (name.namespace == Namespace.NONE || isElement && name.namespace == defaultNamespace) {
            return name.localPart;
        }
        return prefixes.get(name.namespace) + ":" + name.localPart;
    }

    /**
     * Tells whether the element's children go one per line.
     */
    private boolean isIndented(Element element)
    {
        ElementType type = docType == null ? null : docType.getElementType(element);
        if (type != null && type.isTextAllowed()) {
            return false;
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Text && (type == null || !((Text)child).isXMLSpace())) {
                return false;
            }
        }
        return true;
    }

    private void writeElement(Element element, int level, boolean isRoot)
        throws IOException
    {
        put(" ".repeat(level * indent));
        String qName = qName(element.getName(), true);
        put("<" + qName);

        ArrayList<String> attributes = new ArrayList<String>();
        if (isRoot) {
            if (defaultNamespace != null) {
                attributes.add("xmlns=\"" + escape(defaultNamespace.uri, true) + "\"");
            }
            for (Map.Entry<Namespace, String> entry : prefixes.entrySet()) {
                if (entry.getKey() != Namespace.XML) {
                    attributes.add("xmlns:" + entry.getValue() + "=\""
                                   + escape(entry.getKey().uri, true) + "\"");
                }
            }
        }
        for (int i = 0, n = element.getAttributeCount(); i < n; ++i) {
            attributes.add(qName(element.getAttributeName(i), false) + "=\""
                           + escape(element.getAttributeValue(i), true) + "\"");
        }
        int wrapColumn = column + 1;
        for (int i = 0; i < attributes.size(); ++i) {
            String attribute = attributes.get(i);
            if (i > 0 && column + 1 + attribute.length() > maxLineLength) {
                put("\n" + " ".repeat(wrapColumn));
            } else {
                put(" ");
            }
            put(attribute);
        }

        if (element.getChildCount() == 0) {
            put("/>\n");
        } else if (isIndented(element)) {
            put(">\n");
            boolean first = true;
            for (Node child = element.getFirstChild(); child != null;
                 child = child.getNextSibling()) {
                if (child instanceof Text) {
                    continue; // whitespace only
                }
                if (addOpenLines && !first) {
                    put("\n");
                }
                first = false;
                if (child instanceof Element) {
                    writeElement((Element)child, level + 1, false);
                } else {
                    put(" ".repeat((level + 1) * indent));
                    writeInline(child);
                    put("\n");
                }
            }
            put(" ".repeat(level * indent) + "</" + qName + ">\n");
        } else {
            put(">");
            for (Node child = element.getFirstChild(); child != null;
                 child = child.getNextSibling()) {
                writeInline(child);
            }
            put("</" + qName + ">\n");
        }
    }

    /**
     * Writes a node as it is, without adding any whitespace.
     */
    private void writeInline(Node node)
        throws IOException
    {
        if (node instanceof Element) {
            Element element = (Element)node;
            String qName = qName(element.getName(), true);
            put("<" + qName);
            for (int i = 0, n = element.getAttributeCount(); i < n; ++i) {
                put(" " + qName(element.getAttributeName(i), false) + "=\""
                    + escape(element.getAttributeValue(i), true) + "\"");
            }
            if (element.getChildCount() == 0) {
                put("/>");
            } else {
                put(">");
                for (Node child = element.getFirstChild(); child != null;
                     child = child.getNextSibling()) {
                    writeInline(child);
                }
                put("</" + qName + ">");
            }
        } else if (node instanceof Text) {
            put(escape(((Text)node).getText(), false));
        } else if (node instanceof Comment) {
            put("<!--" + ((Comment)node).getText() + "-->");
        } else if (node instanceof ProcessingInstruction) {
            ProcessingInstruction pi = (ProcessingInstruction)node;
            put("<?" + pi.getTarget() + (pi.getTextLength() > 0 ? " " + pi.getText() : "") + "?>");
        }
    }

    /**
     * Escapes markup characters, carriage returns and (in attribute values) tabs and newlines,
     * which a reader would otherwise normalize, and non-ASCII characters when favoring
     * interoperability.
     */
    private String escape(String s, boolean inAttribute)
    {
        s = XMLText.escapeXML(s);
        StringBuilder buf = new StringBuilder(s.length());
        for (int i = 0, n = s.length(); i < n; ) {
            int c = s.codePointAt(i);
            i += Character.charCount(c);
            if (c == '\r' || inAttribute && (c == '\n' || c == '\t')
                || favorInteroperability && c > 0x7E) {
                buf.append("&#").append(c).append(';');
            } else {
                buf.appendCodePoint(c);
            }
        }
        return buf.toString();
    }

    private void put(String s)
        throws IOException
    {
        out.write(s);
        int newline = s.lastIndexOf('\n');
        column = newline < 0 ? column + s.length() : s.length() - newline - 1;
    }
}
