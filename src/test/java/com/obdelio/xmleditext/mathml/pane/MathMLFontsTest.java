/*
 * Drives the MathML options preferences sheet and the MathMLOptionsPart of an App to check how
 * font specs move between the pane, the preferences and the views. The pane stores its fields in
 * the mathml.fonts preference as a semicolon-separated list of variant and spec pairs. getFontList
 * and setFontList read and write that list against the FONT_LIST defaults, and applying the
 * preferences gives styled MathML views the loaded fonts. Each test gets a new App whose
 * preferences live in a fresh java.util.prefs node, which is removed after the test. Swing
 * components are found by walking the pane's component tree, and a timer closes any message dialog
 * that validation shows.
 */
package com.obdelio.xmleditext.mathml.pane;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.util.Preferences;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.load.DocumentLoader;
import com.obdelio.xml.resolve.XMLCatalogs;
import com.obdelio.xmledit.styledgadget.Styled;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmleditapp.kit.App;
import com.obdelio.xmleditapp.kit.Editor;
import com.obdelio.xmleditext.mathml.imgtk.MathMLImageToolkit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The MathML fonts job: the preferences sheet stores font specs, the part aliases them. */
class MathMLFontsTest {
    private java.util.prefs.Preferences node;
    private Preferences prefs;
    private App app;
    private MathMLOptions sheet;
    private MathMLOptionsPart part;

    @BeforeAll
    static void addCatalog() {
        // Registers the catalog that resolves the mathml-config: URIs used for the bundled font
        // files.
        XMLCatalogs.addCatalog(MathMLFontsTest.class.getResource("/mathml-config/catalog.xml"));
    }

    /** An application with the MathML sheet and part, its preferences in a throwaway node. */
    @BeforeEach
    void createApp() {
        // A node name ending in nanoTime keeps each test's preferences apart from the user's own
        // and from those of other runs.
        node = java.util.prefs.Preferences.userRoot().node("mathml-fonts-test-" + System.nanoTime());
        prefs = new Preferences(node);
        app = new App(prefs, null);
        part = new MathMLOptionsPart();
        app.addPart("mathmlOptionsPart", part);
        sheet = new MathMLOptions();
        app.addPreferencesSheet(sheet);
        // The pane is built here so that each test can reach its components through getPane.
        sheet.getPane();
    }

    @AfterEach
    void removeNode() throws Exception {
        // Deleting the node leaves no test preference behind.
        node.removeNode();
    }

    @Test
    void bundledFontsAreStoredAndGiveTheMathMLFamiliesTheirFonts() throws Exception {
        // A styled view from the image toolkit shows fraktur, script and bold-fraktur identifiers,
        // and it is registered as an editor of the app before the preferences are applied.
        DocumentView view = new MathMLImageToolkit().getStyledViewFactory().getDocumentView();
        Path file = Files.createTempFile("math", ".xml");
        file.toFile().deleteOnExit();
        Files.writeString(file,
            "<math xmlns='http://www.w3.org/1998/Math/MathML'><mi mathvariant='fraktur'>A</mi>"
            + "<mi mathvariant='script'>A</mi><mi mathvariant='bold-fraktur'>A</mi></math>");
        view.setDocument(new DocumentLoader().load(file.toUri().toURL()));
        app.addEditor(new Editor(view));

        // The bundled-fonts button fills the fields and validatePane stores them; the list starts
        // with the normal variant and ends with double-struck, both pointing at bundled TrueType
        // files.
        click("useBundledFonts");
        assertTrue(sheet.validatePane(prefs));
        String stored = prefs.getString("mathml.fonts", null);
        assertTrue(stored.startsWith("normal;mathml-config:fonts/DejaVuSerif.ttf;bold;"), stored);
        assertTrue(stored.endsWith(";double-struck;mathml-config:fonts/msbm10.ttf"), stored);

        sheet.applyPreferences(prefs);
        Element math = view.getDocument().getRootElement();
        // Child i of math is matched with files[i]: eufm10 for fraktur, eusm10 for script and
        // eufb10 for bold-fraktur, compared by family and by font name.
        String[] files = {"eufm10", "eusm10", "eufb10"};
        for (int i = 0; i < files.length; ++i) {
            Font loaded = part.loadFont("mathml-config:fonts/" + files[i] + ".ttf");
            Font shown = ((Styled) view.getNodeView(math.getChildElement(i))).getStyle()
                .fontSpec.font;
            assertEquals(loaded.getFamily(), shown.getFamily(), files[i]);
            assertEquals(loaded.getFontName(), shown.getFontName(), files[i]);
        }
    }

    @Test
    void fontListReadsKnownPairsAndWritesOnlyChangedOnes() {
        // The odd trailing part is dropped, an unknown key ignored, the first of a repeated key
        // wins and missing keys keep their default.
        prefs.putString("mathml.fonts", "fraktur;A;bogus;B;fraktur;C;script");
        String[] list = MathMLOptionsPart.getFontList(prefs);
        // The result has FONT_LIST's length and keeps its keys at the even indices in order; only
        // fraktur takes its stored value, A.
        assertEquals(MathMLOptionsPart.FONT_LIST.length, list.length);
        for (int i = 0; i < list.length; i += 2) {
            assertEquals(MathMLOptionsPart.FONT_LIST[i], list[i]);
            assertEquals("fraktur".equals(list[i]) ? "A" : MathMLOptionsPart.FONT_LIST[i + 1],
                         list[i + 1], list[i]);
        }
        prefs.putString("mathml.fonts", "");
        // An empty preference yields the FONT_LIST array itself.
        assertSame(MathMLOptionsPart.FONT_LIST, MathMLOptionsPart.getFontList(prefs));

        // Only pairs whose spec differs from the default are written, in list order: bold's spec
        // at index 3 becomes Z, fraktur's at 19 becomes A, and the pair at 20 is dropped because
        // its key is now the unknown bogus.
        String[] fonts = MathMLOptionsPart.FONT_LIST.clone();
        fonts[3] = "Z";
        fonts[19] = "A";
        fonts[20] = "bogus";
        fonts[21] = "B";
        MathMLOptionsPart.setFontList(prefs, fonts);
        assertEquals("bold;Z;fraktur;A", prefs.getString("mathml.fonts", null));
        // Writing the defaults leaves an empty string in the preference.
        MathMLOptionsPart.setFontList(prefs, MathMLOptionsPart.FONT_LIST);
        assertEquals("", prefs.getString("mathml.fonts", null));
    }

    @Test
    void validatePaneRefusesAnEmptyOrUnloadableSpecAndMarksItsField() {
        // Only bold is stored, so after fillPane the second field shows its spec; the third field
        // is the one this test edits.
        prefs.putString("mathml.fonts", "bold;Serif.bolditalic");
        sheet.fillPane(prefs);
        List<JTextField> fields = fields(sheet.getPane(), new ArrayList<JTextField>());
        assertEquals("Serif.bolditalic", fields.get(1).getText());
        JTextField field = fields.get(2);

        // A blank spec fails validation and changes the field's background, with field 1 as the
        // unmarked reference.
        field.setText("  ");
        assertFalse(sheet.validatePane(prefs));
        assertNotEquals(fields.get(1).getBackground(), field.getBackground(), "marked");

        field.setText("mathml-config:fonts/none.ttf");
        // An unloadable file makes validation show a message dialog, and validatePane blocks until
        // it closes. A Swing timer therefore polls every 100 ms, records the message of any
        // showing JDialog and disposes the dialog.
        String[] message = new String[1];
        Timer closer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    message[0] = (String) ((JOptionPane) ((JDialog) w).getContentPane()
                                            .getComponent(0)).getMessage();
                    w.dispose();
                }
            }
        });
        closer.start();
        try {
            assertFalse(sheet.validatePane(prefs));
        } finally {
            // Stopping the timer in finally keeps it from firing after this test, even when the
            // assertion fails.
            closer.stop();
        }
        assertEquals("Cannot load font \"mathml-config:fonts/none.ttf\".", message[0]);
        assertNotEquals(fields.get(1).getBackground(), field.getBackground(), "marked");
        // The refused validation leaves the stored preference as it was.
        assertEquals("bold;Serif.bolditalic", prefs.getString("mathml.fonts", null));
    }

    /** Clicks the sheet's button whose action command is command. */
    private void click(String command) {
        // The first button with a matching action command is clicked through doClick; if no button
        // matches, the test fails.
        for (Component c : components(sheet.getPane(), new ArrayList<Component>())) {
            if (c instanceof AbstractButton
                && command.equals(((AbstractButton) c).getActionCommand())) {
                ((AbstractButton) c).doClick();
                return;
            }
        }
        fail("no button " + command);
    }

    /** The text fields inside c, in order. */
    private static List<JTextField> fields(Container c, List<JTextField> fields) {
        // Fields come out in the same depth-first order as the components.
        for (Component child : components(c, new ArrayList<Component>())) {
            if (child instanceof JTextField) {
                fields.add((JTextField) child);
            }
        }
        return fields;
    }

    /** The components inside c, depth first. */
    private static List<Component> components(Container c, List<Component> list) {
        // Each child is added before its descendants, and the same list is passed down the
        // recursion, which gives a pre-order walk.
        for (Component child : c.getComponents()) {
            list.add(child);
            if (child instanceof Container) {
                components((Container) child, list);
            }
        }
        return list;
    }
}
