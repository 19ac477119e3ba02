/*
 * Checks that a MathML document, loaded and shown through the same calls the example start program
 * makes, re-renders its views as it is edited by typed keys, text inserts and attribute changes.
 * Each test writes a math document with show, finds its elements with find, keeps the view objects
 * mapped to them, makes an edit, and then uses assertSame and assertNotSame to tell which views
 * were rebuilt and which were kept. The document type is loaded once for the whole class, after
 * the catalog is registered, and show hands it to the loading call. Key events go straight to the
 * view's listeners through key.
 */
package com.obdelio.xmleditext.mathml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.doc.TextNode;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.resolve.XMLCatalogs;
import com.obdelio.xml.validate.DocumentType;
import com.obdelio.xmledit.edit.TextLocation;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Styleable;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmleditext.mathml.example.Start;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Documents loaded and shown as the start program does: edits re-render the MathML views.
 */
class LiveUpdateTest implements Constants {
    /**
     * Set once by loadSchema and shared by every test; show passes it when loading each document.
     */
    private static DocumentType docType;

    /**
     * JUnit fills this field with a new temporary directory for each test, so the doc.xml that
     * show writes is never shared between tests.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void loadSchema() throws Exception {
        // The catalog is registered before loadDocumentType runs, so it is already in place while
        // the document type is loaded.
        XMLCatalogs.addCatalog(Start.class.getResource("/mathml-config/catalog.xml"));
        docType = Start.loadDocumentType();
    }

    /**
     * Loads a math element holding content as the start loads a file, and shows it.
     */
    private DocumentView show(String content) throws Exception {
        // Each call writes to the same name, so a second show in one test would overwrite the
        // first file.
        Path file = dir.resolve("doc.xml");
        // The content goes on its own line between the math tags, so the document starts with
        // whitespace text around it; loadingNormalizesSpaceAgainstTheSchema depends on that
        // whitespace being dropped.
        Files.writeString(file, "<math xmlns='http://www.w3.org/1998/Math/MathML'>\n"
                          + content + "\n</math>");
        return Start.createDocumentView(Start.loadDocument(file.toFile(), docType));
    }

    /**
     * Returns the first element named name in document order.
     */
    private static Element find(Node node, Name name) {
        // Names are compared with ==, so the name constant passed in must be the very instance the
        // loaded element carries.
        if (node instanceof Element && ((Element) node).getName() == name) {
            return (Element) node;
        }
        // Only elements are searched below; a text node has no children here. The search is
        // depth-first, and a match in an earlier subtree returns before later siblings are
        // visited.
        for (Node child = node instanceof Element ? ((Element) node).getFirstChild() : null;
             child != null; child = child.getNextSibling()) {
            Element found = find(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Italics is read from the style of the view of the token's first child, its text, and not
     * from the token element; the cast fails if that view is not Styleable.
     */
    private static boolean italic(DocumentView view, Element token) {
        Styleable text = (Styleable) view.getNodeView(token.getFirstChild());
        return text.getStyle().fontSpec.font.isItalic();
    }

    /**
     * Passes a key event to the view's key listeners (it has no focus to be dispatched to).
     */
    private static void key(DocumentView view, int id, int code, char c) {
        // The source is the view itself, with a timestamp and modifiers of 0.
        KeyEvent event = new KeyEvent(view, id, 0, 0, code, c);
        for (KeyListener listener : view.getKeyListeners()) {
            // Only KEY_TYPED goes to keyTyped; every other id, a release included, is delivered as
            // keyPressed.
            if (id == KeyEvent.KEY_TYPED) {
                listener.keyTyped(event);
            } else {
                listener.keyPressed(event);
            }
        }
    }

    @Test
    void typingASecondLetterIntoAnMiRebuildsItUpright() throws Exception {
        DocumentView view = show("<mrow><mi>x</mi><mo>+</mo><mn>1</mn></mrow>");
        Element mi = find(view.getDocument().getRootElement(), MI);
        // Kept so the test can later check that the mi gets a new view object instead of the old
        // one being updated.
        Object miView = view.getNodeView(mi);
        assertTrue(italic(view, mi));

        // Click just left of the right edge of the "x": the dot goes after it.
        Gadget text = (Gadget) view.getNodeView(mi.getFirstChild());
        // width - 1 puts the click inside the glyph, just left of its right edge, and height / 2
        // puts it at mid height. The loop then adds the offset of the text gadget and of each
        // ancestor up to the one without a parent, turning gadget-local coordinates into view
        // coordinates.
        int x = text.width - 1, y = text.height / 2;
        for (Gadget g = text; g != null; g = g.parent) {
            x += g.x;
            y += g.y;
        }
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false,
                                          MouseEvent.BUTTON1));
        // A typed event carries its character with VK_UNDEFINED as the key code.
        key(view, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'y');

        // The click put the dot at offset 1, so the typed y lands after the x. The mi now holds
        // two letters and must be rebuilt as an upright view, and the dot must stay in the same
        // text node at offset 1 + 1 = 2.
        assertEquals("xy", mi.getText());
        assertNotSame(miView, view.getNodeView(mi));
        assertFalse(italic(view, mi));
        TextLocation dot = view.getMarkManager().getDot();
        assertSame(mi.getFirstChild(), dot.getTextNode());
        assertEquals(2, dot.getOffset());

        // Backspace is a pressed key and not a typed one. It deletes the y, so the mi has one
        // letter again, turns italic again, and the dot falls back to offset 1.
        key(view, KeyEvent.KEY_PRESSED, KeyEvent.VK_BACK_SPACE, '\b');
        assertEquals("x", mi.getText());
        assertTrue(italic(view, mi));
        assertEquals(1, view.getMarkManager().getDot().getOffset());
    }

    @Test
    void textTypedIntoAStretchyMoRebuildsItsEmbellishedOperatorAnchor() throws Exception {
        // The stretchy mo is the base of an msub that sits in an mrow directly under math.
        DocumentView view = show(
            "<mrow><mi>a</mi><msub><mo stretchy='true'>|</mo><mi>i</mi></msub></mrow>");
        Element math = view.getDocument().getRootElement();
        Element mrow = find(math, MROW), msub = find(math, MSUB), mo = find(math, MO);
        Object mathView = view.getNodeView(math), mrowView = view.getNodeView(mrow),
            msubView = view.getNodeView(msub);

        ((TextNode) mo.getFirstChild()).insertText(1, "|");

        // The walk up from the mo stops below <math>: the mrow is the anchor rebuilt.
        assertNotSame(msubView, view.getNodeView(msub));
        assertNotSame(mrowView, view.getNodeView(mrow));
        // The math view stays the same object, so the rebuild did not reach the root.
        assertSame(mathView, view.getNodeView(math));
    }

    @Test
    void attributeChangeOnMaligngroupRebuildsTheEnclosingTable() throws Exception {
        DocumentView view = show("<mtable><mtr><mtd><mrow><mi>a</mi><maligngroup/><mo>=</mo>"
                                 + "<mi>b</mi></mrow></mtd></mtr></mtable>");
        Element math = view.getDocument().getRootElement();
        Element mtable = find(math, MTABLE);
        Object mathView = view.getNodeView(math), tableView = view.getNodeView(mtable);

        // The attribute is set on the empty maligngroup deep inside the table, yet the whole
        // mtable view is expected to be rebuilt and math kept.
        find(math, MALIGNGROUP).putAttribute(Name.get(Namespace.NONE, "groupalign"), "right");

        assertNotSame(tableView, view.getNodeView(mtable));
        assertSame(mathView, view.getNodeView(math));
    }

    @Test
    void textEditsThatChangeNoStyleRebuildNothing() throws Exception {
        // An mn and a multi-letter mi: neither has a text change that can alter its style.
        DocumentView view = show("<mrow><mn>1</mn><mi>ab</mi></mrow>");
        Element math = view.getDocument().getRootElement();
        Element mrow = find(math, MROW), mn = find(math, MN), mi = find(math, MI);
        Object mrowView = view.getNodeView(mrow), mnView = view.getNodeView(mn),
            miView = view.getNodeView(mi);

        // A lone text event outside mo and mi.
        ((TextNode) mn.getFirstChild()).insertText(1, "2");
        // An mi staying multi-letter.
        ((TextNode) mi.getFirstChild()).insertText(2, "c");

        // "ab" becoming "abc" keeps the mi upright, and "1" becoming "12" changes no style, so
        // every view must stay the same object.
        assertSame(mrowView, view.getNodeView(mrow));
        assertSame(mnView, view.getNodeView(mn));
        assertSame(miView, view.getNodeView(mi));
    }

    @Test
    void loadingNormalizesSpaceAgainstTheSchema() throws Exception {
        // Indented elements, an mtext holding one space, and an empty mi in short form.
        DocumentView view = show("  <mrow>\n    <mi>x</mi>\n    <mtext> </mtext>\n    <mi/>\n"
                                 + "  </mrow>");
        Element math = view.getDocument().getRootElement();
        Element mrow = find(math, MROW);

        // Whitespace-only text is dropped where only elements may go (math, mrow).
        assertSame(mrow, math.getFirstChild());
        // The indentation around mrow is gone, so it is the only child of math.
        assertEquals(1, math.getChildCount());
        // Likewise no whitespace nodes sit between the three tokens inside mrow.
        assertEquals(3, mrow.getChildCount());
        // Token text is kept, whitespace too; an empty token gets an empty Text.
        assertEquals("x", mrow.getChildElement(0).getText());
        assertEquals(" ", mrow.getChildElement(1).getText());
        // The empty mi still gets a first child: a Text with an empty string.
        Node empty = mrow.getChildElement(2).getFirstChild();
        assertTrue(empty instanceof Text);
        assertEquals("", ((Text) empty).getText());
    }
}
