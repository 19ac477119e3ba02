/*
 * Loads, once and on the first normalize call, a RELAX NG compact schema named mathml2.rnc from
 * the palettes' directory. It uses the schema to normalize whitespace in each tool's math tree and
 * to pretty-print that tree. normalize then swaps each tool's math element for its only child
 * element and stores the indented text between math's start and end tags as formattedMathElement.
 * It also marks whether the child names in each section match. An initialization failure is
 * remembered, so later calls fail at once without retrying.
 */
package com.obdelio.xmleditext.mathml.pane;

import com.obdelio.util.ThrowableUtil;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.load.DocumentTypeLoader;
import com.obdelio.xml.load.SpaceNormalizer;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.name.PrefixEntry;
import com.obdelio.xml.save.DocumentIndenter;
import com.obdelio.xml.validate.DocumentType;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;

// .............................................................................
// Normalizes the MathML elements of the tools of a palette.
// .............................................................................

final class ToolNormalizer {

    /**
     * Used only to find mathml2.rnc beside the palettes file.
     */
    private URL palettesURL;

    private byte initialized; // -1: Uninitialized, 0: init error, 1: OK

    // .........................................................

    private DocumentType docType;

    /**
     * Built from docType, so it is usable only after initialize has succeeded.
     */
    private SpaceNormalizer spaceNormalizer;

    private static final PrefixEntry[] PREFIX_PREFERENCES = {
        new PrefixEntry("mml", Namespace.MATHML),
        new PrefixEntry("xlink", Namespace.XLINK),
        new PrefixEntry("", Namespace.MATHML) // default namespace as last resort
    };

    // .........................................................

    public ToolNormalizer(URL palettesURL) {
        this.palettesURL = palettesURL;
        this.initialized = -1; // Uninitialized
    }

    private void initialize() throws RuntimeException {
        URL url = null;

        // mathml2.rnc is expected to be found in the directory containing
        // the palettes.
        String s = palettesURL.toExternalForm();
        // For example, dir/palettes.xml becomes dir/mathml2.rnc. With no slash, url stays null and
        // initialization fails.
        int lastSlash = s.lastIndexOf('/');
        if (lastSlash >= 0) {
            s = s.substring(0, lastSlash+1) + "mathml2.rnc";
            try {
                url = new URL(s);
            } catch (MalformedURLException ignored) {
            }
        }
        if (url == null) {
            // Recording 0 before throwing makes later normalize calls report TN.initError instead
            // of trying to load again.
            initialized = 0;
            throw new RuntimeException(
                Msg.msg("TN.cannotResolve", s));
        }

        String reason = null;
        DocumentTypeLoader loader = new DocumentTypeLoader();
        loader.setRNCEncoding("ISO-8859-1");
        try {
            docType = loader.loadDocumentType(url, null);
        } catch (IOException ex) {
            reason = ThrowableUtil.reason(ex);
        }

        // docType can also be null without an IOException. reason is then still null and the
        // generic schema-errors message is used.
        if (docType == null) {
            initialized = 0;
            if (reason == null) {
                reason = Msg.msg("TN.docTypeHasErrors");
            }
            throw new RuntimeException(Msg.msg(
                "TN.cannotLoadDocType", url, reason));
        }

        spaceNormalizer = new SpaceNormalizer(docType);

        initialized = 1;
    }

    public void normalize(Palette palette)
        throws RuntimeException {
        if (initialized < 0) {
            initialize();
        }
        if (initialized == 0) {
            throw new RuntimeException(Msg.msg("TN.initError"));
        }

        // Expects palette.sections to be non-null, and each section's tools to be non-null as
        // Section guarantees after parsing.
        for (Section section : palette.sections) {
            section.isUniform = true;
            Name uniformName = null;

            for (Tool tool : section.tools) {
                // Whitespace is normalized against the schema before serializing, so the text and
                // the kept tree agree.
                spaceNormalizer.processSpace(tool.mathElement);

                StringWriter writer = new StringWriter();
                try {
                    docIndenter(writer).write(tool.mathElement);
                } catch (IOException ignored) {
                }
                String s = writer.toString();

                // Only math with exactly one child element, and nothing but whitespace text around
                // it, is accepted.
                Element mathElement = getSingleChildElement(tool.mathElement);
                if (mathElement == null) {
                    throw new RuntimeException(
                        Msg.msg("TN.shouldContainASingleChildElement"));
                }
                // The child is detached from the math wrapper and becomes the tool's element; the
                // wrapper is dropped.
                tool.mathElement.removeChild(mathElement);
                tool.mathElement = mathElement;

                Name name = mathElement.getName();
                // Each name is compared with the previous tool's name only. For example, mi, mi,
                // mo turns isUniform false at the third tool.
                if (uniformName != null && name != uniformName) {
                    section.isUniform = false;
                }
                uniformName = name;

                // For text shaped like "<math>\n  <mi>x</mi>\n</math>", i is the newline after the
                // start tag and j is the start of the last end tag. The substring is "
                // <mi>x</mi>\n"; j > i+2 rejects an empty slice.
                int i = s.indexOf(">\n");
                int j = s.lastIndexOf("</");
                if (i > 0 && j > i+2) {
                    tool.formattedMathElement = s.substring(i+2, j);
                } else {
                    throw new RuntimeException(
                        Msg.msg("TN.cannotExtractChildElement", s));
                }
            }
        }
    }

    private DocumentIndenter docIndenter(Writer writer) {
        DocumentIndenter docIndenter = new DocumentIndenter(writer);
        docIndenter.setDocumentType(docType);
        docIndenter.setIndent(2);
        docIndenter.setMaxLineLength(60);
        docIndenter.setAddOpenLines(false);
        docIndenter.setFavorInteroperability(false);
        docIndenter.setPrefixPreferences(PREFIX_PREFERENCES);
        return docIndenter;
    }

    /**
     * Returns null on any non-whitespace text, on a second child element, or when there is no
     * child element. All other node types are skipped.
     */
    private static final Element getSingleChildElement(Element element) {
        Element child = null;
        for (Node node = element.getFirstChild(); node != null;
             node = node.getNextSibling()) {
            switch (node.getType()) {
            case TEXT:
                if (!((Text) node).isXMLSpace()) {
                    return null;
                }
                break;

            case ELEMENT:
                if (child == null) {
                    child = (Element) node;
                } else {
                    return null;
                }
                break;

            default:
                break;
            }
        }
        return child; // possibly null
    }
}
