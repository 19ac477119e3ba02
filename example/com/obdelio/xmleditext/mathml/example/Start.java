package com.obdelio.xmleditext.mathml.example;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.load.DocumentLoader;
import com.obdelio.xml.load.DocumentTypeLoader;
import com.obdelio.xml.load.SpaceNormalizer;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.resolve.XMLCatalogs;
import com.obdelio.xml.validate.DocumentType;
import com.obdelio.xml.validate.DocumentTypeUtil;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.view.DocumentPane;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmleditext.mathml.MathElementViewFactory;
import com.obdelio.xmleditext.mathml.MathGadgetFactory;
import com.obdelio.xmleditext.mathml.StyleSheetExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Plays the host editor: opens the documents named on the command line (default: every *.xml
 * in samples/) in a window, one tab each, shown and edited with the MathML plug-in's views.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        XMLCatalogs.addCatalog(Start.class.getResource("/mathml-config/catalog.xml"));
        DocumentType docType = loadDocumentType();
        List<File> files = new ArrayList<File>();
        if (args.length > 0) {
            for (String arg : args) {
                files.add(new File(arg));
            }
        } else {
            File[] samples = new File("samples").listFiles((dir, name) -> name.endsWith(".xml"));
            Arrays.sort(samples);
            files.addAll(Arrays.asList(samples));
        }
        List<Document> docs = new ArrayList<Document>();
        for (File file : files) {
            docs.add(loadDocument(file, docType));
        }
        SwingUtilities.invokeLater(() -> createFrame(files, docs).setVisible(true));
    }

    /**
     * Reads the plug-in's MathML schema (the catalog must have been added).
     */
    public static DocumentType loadDocumentType() throws Exception {
        DocumentTypeLoader loader = new DocumentTypeLoader();
        loader.setRNCEncoding("ISO-8859-1");
        return loader.loadDocumentType(
            XMLCatalogs.resolveURI("mathml-config:common/pane/mathml2.rnc", null), null);
    }

    /**
     * Loads file, attaches docType to it and normalizes its whitespace.
     */
    public static Document loadDocument(File file, DocumentType docType) throws Exception {
        Document doc = new DocumentLoader().load(file.toURI().toURL());
        DocumentTypeUtil.setDocumentType(doc, docType);
        new SpaceNormalizer(docType).processSpace(doc.getRootElement());
        return doc;
    }

    /**
     * Returns a view of doc whose styled views are wired for MathML.
     */
    public static DocumentView createDocumentView(Document doc) {
        DocumentView view = new DocumentView();
        StyledViewFactory vf = new StyledViewFactory(view);
        new StyleSheetExtension(null, vf);
        vf.setElementViewFactory(Namespace.MATHML, new MathElementViewFactory());
        vf.setGadgetFactory(Namespace.MATHML, new MathGadgetFactory());
        vf.setDefaultFontFamily("MathML normal");
        view.setDocument(doc);
        return view;
    }

    private static JFrame createFrame(List<File> files, List<Document> docs) {
        JTabbedPane tabs = new JTabbedPane();
        for (int i = 0; i < docs.size(); ++i) {
            tabs.addTab(files.get(i).getName(), new DocumentPane(createDocumentView(docs.get(i))));
        }
        JFrame frame = new JFrame("MathML");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(tabs);
        frame.setSize(900, 650);
        return frame;
    }
}
