package com.obdelio.xmleditext.mathml.pane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.doc.TextNode;
import com.obdelio.xml.doc.Tree;
import com.obdelio.xml.resolve.XMLCatalogs;
import com.obdelio.xml.validate.DocumentType;
import com.obdelio.xmledit.edit.Commands;
import com.obdelio.xmledit.edit.MarkManager;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmleditapp.kit.App;
import com.obdelio.xmleditapp.kit.Editor;
import com.obdelio.xmleditext.mathml.example.Start;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MathML pane in an app, as the start joins it: its palette tools replace or wrap the MathML
 * element at the caret or selection of the active editor.
 */
class MathMLPaneTest {
    /**
     * A command is registered as {pane class}name. Its parameter is the palette, section and tool
     * index, with an optional wrap mode in brackets.
     */
    private static final String CMD = "{MathMLPane}replaceOrWrap";
    private static DocumentType docType;

    @TempDir
    Path dir;
    private JFrame frame;
    private MathMLPane pane;
    private DocumentView view;
    /** The first child of the math element. */
    private Element body;

    @BeforeAll
    static void loadSchema() throws Exception {
        XMLCatalogs.addCatalog(MathMLPaneTest.class.getResource("/mathml-config/catalog.xml"));
        // The schema is loaded once and shared by every document the tests open.
        docType = Start.loadDocumentType();
    }

    /**
     * Opens a math element holding content in the active editor of an app holding the pane, puts
     * the caret into the first text and opens then closes palette 0, whose tools can then run.
     */
    private void open(String content) throws Exception {
        Path file = dir.resolve("doc.xml");
        Files.writeString(file, "<math xmlns='http://www.w3.org/1998/Math/MathML'>" + content
                          + "</math>");
        view = Start.createDocumentView(Start.loadDocument(file.toFile(), docType));
        body = view.getDocument().getRootElement().getChildElement(0);
        frame = new JFrame();
        App app = new App(null, frame);
        // Each caret or selection change tells the app, which updates the pane's enabled state.
        view.getMarkManager().addChangeListener(e -> app.editingContextChanged());
        Editor editor = new Editor(view);
        app.addEditor(editor);
        app.setActiveEditor(editor);
        pane = new MathMLPane();
        app.addPane(pane, "mathmlPane");
        frame.add(pane);
        frame.pack();
        frame.setVisible(true);

        // With no caret in the document the pane stays disabled.
        assertFalse(pane.isEnabled());
        view.moveDotInto(view.getDocument().getRootElement());
        assertTrue(pane.isEnabled());
        // Opening palette 0 creates its window as the frame's first owned window, which click
        // searches for tools.
        button(pane, b -> "0".equals(b.getActionCommand())).doClick();
        button(frame.getOwnedWindows()[0],
               b -> "Close this palette (Escape)".equals(b.getToolTipText())).doClick();
    }

    @AfterEach
    void close() {
        frame.dispose();
    }

    private Element token(int i) {
        return body.getChildElement(i);
    }

    /**
     * Puts the dot at offset dot in the text of token, and the mark at offset mark in that of
     * markToken (null for no mark).
     */
    private void caret(Element token, int dot, Element markToken, int mark) {
        MarkManager marks = view.getMarkManager();
        // beginMark and endMark group the changes into one. The old selection and mark are removed
        // so only the new dot and mark remain.
        marks.beginMark();
        marks.remove("SELECTED");
        marks.remove("MARK");
        marks.setDot((TextNode) token.getFirstChild(), dot);
        if (markToken != null) {
            marks.setMark((TextNode) markToken.getFirstChild(), mark);
        }
        marks.endMark();
    }

    /**
     * Returns the first button under c that test accepts.
     */
    private static JButton button(Container c, Predicate<JButton> test) {
        for (Component child : c.getComponents()) {
            JButton b = child instanceof JButton && test.test((JButton) child) ? (JButton) child
                : child instanceof Container ? button((Container) child, test) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /**
     * Clicks tool t of section s of palette 0 with the mouse, modifiers held.
     */
    private void click(int s, int t, int modifiers) {
        JButton b = button(frame.getOwnedWindows()[0], x -> Arrays.equals(
            new int[] {0, s, t}, (int[]) x.getClientProperty("BUTTON_INDEX")));
        for (ActionListener listener : b.getActionListeners()) {
            // Listeners are called directly so the event carries the given modifiers.
            listener.actionPerformed(new ActionEvent(
                b, ActionEvent.ACTION_PERFORMED, "", InputEvent.BUTTON1_DOWN_MASK | modifiers));
        }
    }

    /**
     * Writes node as XML with local names and no attributes.
     */
    private static String xml(Node node) {
        if (node instanceof Text) {
            return ((Text) node).getText();
        }
        // Only the local part is written, so namespace prefixes never appear.
        String name = ((Element) node).getName().localPart;
        StringBuilder buf = new StringBuilder("<" + name + ">");
        for (Node child = ((Tree) node).getFirstChild(); child != null;
             child = child.getNextSibling()) {
            buf.append(xml(child));
        }
        return buf.append("</").append(name).append(">").toString();
    }

    @Test
    void theRegisteredCommandReplacesOrWrapsTheTokenAtTheCaret() throws Exception {
        open("<mrow><mi>a</mi><mo>+</mo><mi>b</mi></mrow>");

        String[] undo = new String[1];
        view.addPropertyChangeListener("undoDescription", e -> undo[0] = (String) e.getNewValue());
        // Palette 0: section 0 tool 0 is a fraction, section 1 holds a square root and a root.
        assertTrue(Commands.execute(CMD, "0 1 0", view));
        assertEquals(Msg.msg("MP.editMath"), undo[0]);
        assertEquals("<mrow><msqrt><mi></mi></msqrt><mo>+</mo><mi>b</mi></mrow>", xml(body));
        // The new element is selected, the caret in its placeholder.
        assertSame(token(0), view.getMarkManager().getSelected().getNode());
        assertSame(token(0).getChildElement(0),
                   view.getMarkManager().getDot().getTextNode().getParent());

        caret(token(2), 0, null, 0);
        // wrapUseFirst puts b into the fraction's first placeholder.
        assertTrue(Commands.execute(CMD, "[wrapUseFirst] 0 0 0", view));
        caret(token(1), 0, null, 0);
        // wrapUseLast puts the '+' into the root's last placeholder.
        assertTrue(Commands.execute(CMD, "[wrapUseLast] 0 1 2", view));
        assertEquals("<mrow><msqrt><mi></mi></msqrt><mroot><mi></mi><mo>+</mo></mroot>"
                     + "<mfrac><mi>b</mi><mi></mi></mfrac></mrow>", xml(body));
        // Each command is kept in history with its parameter as given, wrap mode included.
        assertEquals("[wrapUseLast] 0 1 2", view.getCommandHistory().get(2).parameter);
    }

    @Test
    void aToolClickWrapsByItsModifiersOrByTheTextRange() throws Exception {
        open("<mrow><mi>ab</mi><mi>cd</mi><mi>ef</mi><mi>gh</mi></mrow>");

        // The caret is still in "ab" from open. Ctrl wraps it into the first placeholder, and
        // Shift wraps "cd" below into the last.
        click(0, 0, ActionEvent.CTRL_MASK);
        caret(token(1), 0, null, 0);
        click(0, 0, ActionEvent.SHIFT_MASK);
        // A range in one text: the last placeholder as the dot is before the mark.
        caret(token(2), 0, token(2), 2);
        click(0, 0, 0);
        // A range over two texts wraps their common ancestor, here in the first placeholder as
        // the dot is after the mark.
        caret(token(3), 1, token(0).getChildElement(0), 0);
        click(0, 0, 0);
        assertEquals("<math><mfrac><mrow><mfrac><mi>ab</mi><mi></mi></mfrac>"
                     + "<mfrac><mi></mi><mi>cd</mi></mfrac><mfrac><mi></mi><mi>ef</mi></mfrac>"
                     + "<mi>gh</mi></mrow><mi></mi></mfrac></math>",
                     xml(view.getDocument().getRootElement()));
    }

    @Test
    void toolsThatMayNotReplaceTheSelectionAreDisabledAndRefused() throws Exception {
        open("<mtable><mtr><mtd><mi>a</mi></mtd></mtr></mtable>");
        Element mtd = body.getChildElement(0).getChildElement(0);
        // Selecting the mtd makes it the element a tool would replace.
        view.getMarkManager().set("SELECTED", mtd);

        // An mtr takes only mtd children: the pane is on, but no tool applies.
        assertTrue(pane.isEnabled());
        button(pane, b -> "0".equals(b.getActionCommand())).doClick();
        assertNull(button(frame.getOwnedWindows()[0],
                          b -> b.getClientProperty("BUTTON_INDEX") != null && b.isEnabled()));
        assertFalse(Commands.execute(CMD, "0 1 0", view));
        // The refused command leaves the mtd in place.
        assertSame(mtd, body.getChildElement(0).getChildElement(0));

        // Nor can the math element itself be replaced.
        view.getMarkManager().set("SELECTED", view.getDocument().getRootElement());
        // With the math element selected the pane turns off entirely.
        assertFalse(pane.isEnabled());
        assertFalse(Commands.execute(CMD, "0 1 0", view));
    }
}
