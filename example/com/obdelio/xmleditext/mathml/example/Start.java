/*
 * Loads the MathML schema and a set of XML documents, then opens a Swing window where each
 * document is edited in its own tab with the plug-in's MathML views, beside the MathML pane. The
 * XML catalog is registered first because resolving the schema needs it. Every document is loaded
 * and checked on the main thread before any window exists. Tabs and editors are created in the
 * same order, and the tab selection listener relies on that order to pick the active editor.
 */
package com.obdelio.xmleditext.mathml.example;

import com.obdelio.util.Preferences;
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
import com.obdelio.xmleditapp.kit.App;
import com.obdelio.xmleditapp.kit.Editor;
import com.obdelio.xmleditapp.kit.PreferencesDialog;
import com.obdelio.xmleditext.mathml.MathElementViewFactory;
import com.obdelio.xmleditext.mathml.MathGadgetFactory;
import com.obdelio.xmleditext.mathml.StyleSheetExtension;
import com.obdelio.xmleditext.mathml.pane.MathMLOptions;
import com.obdelio.xmleditext.mathml.pane.MathMLOptionsPart;
import com.obdelio.xmleditext.mathml.pane.MathMLPane;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Plays the host editor: opens the documents named on the command line (default: every *.xml
 * in samples/) in a window, one tab (and editor) each, shown and edited with the MathML plug-in's
 * views, with the MathML pane beside the tabs.
 */
public final class Start {
    /**
     * Only static members are used, so no instance is ever made.
     */
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        // Must run before loadDocumentType, which resolves a mathml-config: URI through the
        // catalogs.
        XMLCatalogs.addCatalog(Start.class.getResource("/mathml-config/catalog.xml"));
        DocumentType docType = loadDocumentType();
        List<File> files = new ArrayList<File>();
        if (args.length > 0) {
            for (String arg : args) {
                files.add(new File(arg));
            }
        } else {
            // Only names ending in ".xml" are kept, and the match is case-sensitive.
            File[] samples = new File("samples").listFiles((dir, name) -> name.endsWith(".xml"));
            // listFiles returns files in no set order, so sorting by path gives the same tab order
            // on every run, for example a.xml before b.xml.
            Arrays.sort(samples);
            files.addAll(Arrays.asList(samples));
        }
        // docs.get(i) is loaded from files.get(i); createFrame uses the file names at the same
        // index as tab titles.
        List<Document> docs = new ArrayList<Document>();
        for (File file : files) {
            docs.add(loadDocument(file, docType));
        }
        // The frame is built and shown on the event dispatch thread, after every document has
        // loaded.
        SwingUtilities.invokeLater(() -> createFrame(files, docs).setVisible(true));
    }

    /**
     * Reads the plug-in's MathML schema (the catalog must have been added).
     */
    public static DocumentType loadDocumentType() throws Exception {
        DocumentTypeLoader loader = new DocumentTypeLoader();
        // The compact RelaxNG schema is read as ISO-8859-1 text.
        loader.setRNCEncoding("ISO-8859-1");
        return loader.loadDocumentType(
            XMLCatalogs.resolveURI("mathml-config:common/pane/mathml2.rnc", null), null);
    }

    /**
     * Loads file, attaches docType to it and normalizes its whitespace.
     */
    public static Document loadDocument(File file, DocumentType docType) throws Exception {
        Document doc = new DocumentLoader().load(file.toURI().toURL());
        // The type is attached first, and the normalizer is given the same type when it walks the
        // tree from the root element.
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
        // Elements in the MathML namespace get their views and gadgets from the plug-in's
        // factories, while other namespaces keep the defaults.
        vf.setElementViewFactory(Namespace.MATHML, new MathElementViewFactory());
        vf.setGadgetFactory(Namespace.MATHML, new MathGadgetFactory());
        // "MathML normal" is one of the family aliases that the options part defines before any
        // view is built.
        vf.setDefaultFontFamily("MathML normal");
        view.setDocument(doc);
        return view;
    }

    private static JFrame createFrame(List<File> files, List<Document> docs) {
        JFrame frame = new JFrame("MathML");
        // Preferences are kept in a per-user java.util.prefs node, so option changes persist
        // between runs.
        App app = new App(new Preferences(java.util.prefs.Preferences.userRoot()
                                          .node("com/obdelio/xmleditext/mathml/example")), frame);
        // Before the views are built, so the "MathML ..." families have their aliases.
        app.addPart("mathmlOptionsPart", new MathMLOptionsPart());
        app.getPart("mathmlOptionsPart").applyPreferences();
        app.addPreferencesSheet(new MathMLOptions());
        JTabbedPane tabs = new JTabbedPane();
        for (int i = 0; i < docs.size(); ++i) {
            DocumentView view = createDocumentView(docs.get(i));
            // Every change reported by the view's mark manager tells the app that the editing
            // context changed.
            view.getMarkManager().addChangeListener(e -> app.editingContextChanged());
            // Editors are added in tab order, so editor i belongs to tab i, which the listener
            // below depends on.
            app.addEditor(new Editor(view));
            tabs.addTab(files.get(i).getName(), new DocumentPane(view));
        }
        // getSelectedIndex is -1 when no tab is selected, and then no editor is active.
        tabs.addChangeListener(e -> app.setActiveEditor(
            tabs.getSelectedIndex() < 0 ? null : app.getEditors()[tabs.getSelectedIndex()]));
        // The listener was added after the tabs, so it missed the first selection. With no
        // documents, index 0 would be out of range.
        if (!docs.isEmpty()) {
            app.setActiveEditor(app.getEditors()[0]);
        }
        MathMLPane pane = new MathMLPane();
        app.addPane(pane, "mathmlPane");

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabs, pane);
        // A weight of 1.0 gives all extra width to the tabs when the window is resized, so the
        // pane keeps its size.
        split.setResizeWeight(1.0);
        frame.setJMenuBar(createMenuBar(app));
        // Closing the window ends the JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(split);
        frame.setSize(1000, 650);
        return frame;
    }

    /**
     * Returns the window's menu bar, where the host's menus (Options > Preferences) go.
     */
    private static JMenuBar createMenuBar(App app) {
        JMenuItem preferences = new JMenuItem("Preferences...");
        // A new dialog is opened on each click, showing the sheets registered on app, including
        // MathMLOptions.
        preferences.addActionListener(e -> new PreferencesDialog(app).open());
        JMenu options = new JMenu("Options");
        options.add(preferences);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(options);
        return menuBar;
    }
}
