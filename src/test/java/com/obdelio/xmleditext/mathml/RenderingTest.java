/*
 * Renders MathML with the views that MathMLImageToolkit sets up and checks the gadget classes
 * chosen, their sizes and positions, their fonts and the painted pixels. The static helpers doc,
 * byId and show build documents, find elements by their id attribute and attach a document to a
 * toolkit's view, and MathRulesTest uses doc and byId too. Geometry is compared through gadget
 * fields, with at turning a gadget's position into coordinates relative to an ancestor, while ink
 * counts the painted pixels of a rectangle of a rendered image.
 */
package com.obdelio.xmleditext.mathml;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.Tree;
import com.obdelio.xml.load.DocumentLoader;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Styled;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmleditext.mathml.imgtk.MathMLImageToolkit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The rendering job: MathML laid out and painted by the plug-in's views. */
class RenderingTest {
    /**
     * The unqualified id attribute that byId matches against.
     */
    private static final Name ID = Name.get(Namespace.NONE, "id");

    /** The document of one math element holding body. */
    static Document doc(String body) throws Exception {
        // Each call makes its own temporary file, which is removed when the JVM exits.
        Path file = Files.createTempFile("math", ".xml");
        file.toFile().deleteOnExit();
        // The body is wrapped in a math element in the MathML namespace, with no whitespace added
        // around it.
        Files.writeString(file,
            "<math xmlns='http://www.w3.org/1998/Math/MathML'>" + body + "</math>");
        // Loaded by a plain DocumentLoader, with no document type passed.
        return new DocumentLoader().load(file.toUri().toURL());
    }

    /** A document view wired the way MathMLImageToolkit wires it, showing doc. */
    static DocumentView show(Document doc) {
        // A new toolkit on each call, so every view gets its own factory and its own document
        // view.
        DocumentView view = new MathMLImageToolkit().getStyledViewFactory().getDocumentView();
        view.setDocument(doc);
        return view;
    }

    /** The element whose id attribute is id. */
    static Element byId(Tree tree, String id) {
        // Depth-first in document order over the children of tree, which may be a Document or an
        // Element.
        for (Node n = tree.getFirstChild(); n != null; n = n.getNextSibling()) {
            Element e = n instanceof Element ? (Element) n : null;
            // A text node gives e == null and so found == null, and the loop moves on. An element
            // whose id matches is returned; any other element is searched in turn.
            Element found = e == null || id.equals(e.getAttribute(ID)) ? e : byId(e, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The gadget of the view of the element whose id is id. */
    static Gadget gadget(DocumentView view, String id) {
        return (Gadget) view.getNodeView(byId(view.getDocument(), id));
    }

    /** The position of g in the coordinates of its ancestor top. */
    static Point at(Gadget g, Gadget top) {
        Point p = new Point();
        // Adds the offsets of g and of each ancestor below top, but not top's own. If top is not
        // an ancestor of g, the walk runs past the root and g.x throws on null.
        for (; g != top; g = g.parent) {
            p.translate(g.x, g.y);
        }
        return p;
    }

    static Font font(DocumentView view, String id) {
        return ((Styled) gadget(view, id)).getStyle().fontSpec.font;
    }

    /** The count of non-transparent pixels of image in the rectangle at x, y. */
    static int ink(BufferedImage image, int x0, int y0, int width, int height) {
        int count = 0;
        for (int x = x0; x < x0 + width; ++x) {
            for (int y = y0; y < y0 + height; ++y) {
                // The alpha channel is the top byte of the ARGB value, so >>> 24 gives 0 to 255,
                // and anything but 0 counts as painted.
                count += image.getRGB(x, y) >>> 24 != 0 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    void formulaIsRenderedIntoAnImageByThePluginViews() throws Exception {
        Document doc = doc("<mrow><mo id='open'>(</mo><mfrac id='frac'>"
                           + "<msup id='sup'><mi>x</mi><mn>2</mn></msup><mi>y</mi></mfrac>"
                           + "<mo id='close'>)</mo></mrow>");
        MathMLImageToolkit toolkit = new MathMLImageToolkit();
        // A null background leaves the image transparent wherever nothing is painted.
        BufferedImage image = toolkit.doCreateImage(doc, null);
        assertNotNull(image);

        // doCreateImage sets the view's document back to null when it finishes, so the document is
        // attached again here to inspect its gadgets.
        DocumentView view = toolkit.getStyledViewFactory().getDocumentView();
        view.setDocument(doc);
        Gadget math = (Gadget) view.getNodeView(doc.getRootElement());
        // Each element must get its gadget class: Math_ for math, Mfrac for the fraction, Msup for
        // the superscript, Mo for the operator.
        assertInstanceOf(Math_.class, math);
        assertInstanceOf(Mfrac.class, gadget(view, "frac"));
        assertInstanceOf(Msup.class, gadget(view, "sup"));
        assertInstanceOf(Mo.class, gadget(view, "open"));

        // doCreateImage sizes the image from the root gadget, so this checks that the math gadget
        // has the same width and height.
        assertEquals(math.width, image.getWidth());
        assertEquals(math.height, image.getHeight());
        Gadget root = view.getRootGadget();
        // Each gadget's rectangle, placed in root coordinates, must contain at least one pixel
        // that is not fully transparent.
        for (String id : new String[] {"open", "frac", "close"}) {
            Gadget g = gadget(view, id);
            Point p = at(g, root);
            assertTrue(ink(image, p.x, p.y, g.width, g.height) > 0, id + " is painted");
        }
        boolean transparent = false;
        // The top row is scanned for a transparent pixel, which shows that no background fill was
        // done.
        for (int x = 0; x < image.getWidth(); ++x) {
            transparent |= image.getRGB(x, 0) >>> 24 == 0;
        }
        assertTrue(transparent, "no background asked for");
        // With a white background, even the corner pixel at 0, 0 is white.
        assertEquals(Color.white.getRGB(), toolkit.doCreateImage(doc, Color.white).getRGB(0, 0));

        // A new Document has no root element, so doCreateImage returns null.
        assertNull(toolkit.doCreateImage(new Document(), null));
    }

    @Test
    void stretchyOperatorsReachTheHeightOfTheirRow() throws Exception {
        // A fraction with another fraction in its numerator, so it is taller than a single mi.
        String tall = "<mfrac id='f'><mfrac><mi>a</mi><mi>b</mi></mfrac><mi>c</mi></mfrac>";
        DocumentView view = show(doc(
            "<mrow><mrow><mo id='tall'>(</mo>" + tall + "<mo>)</mo></mrow>"
            + "<mrow><mo id='short'>(</mo><mi>x</mi><mo>)</mo></mrow>"
            + "<mrow><mo id='fixed' stretchy='false'>(</mo>" + tall + "<mo>)</mo></mrow>"
            + "<mrow><msub id='emb'><mo>(</mo><mi>i</mi></msub>" + tall + "</mrow></mrow>"));
        // byId finds the first fraction with id f; the three tall fractions are identical, so its
        // height serves as the row height for all of them.
        int row = gadget(view, "f").height;
        assertTrue(gadget(view, "short").height < row, "around an mi");
        assertTrue(gadget(view, "tall").height >= row, "stretched to the fraction");
        assertTrue(gadget(view, "fixed").height < row, "stretchy='false' wins");
        // children[0] of the msub is its base, the mo it embellishes.
        Gadget embellished = ((Msub) gadget(view, "emb")).children[0];
        assertTrue(embellished.height >= row, "an embellished operator stretches too");
    }

    @Test
    void operatorSpacingFollowsAttributesOverTheDictionary() throws Exception {
        DocumentView view = show(doc("<mrow><mi id='a'>a</mi><mo id='plus'>+</mo><mi>b</mi>"
                                     + "<mi id='c'>c</mi><mo id='wide' lspace='2em'>+</mo>"
                                     + "<mi>d</mi></mrow>"));
        // The gap is the left edge of the operator minus the right edge of a. At size 12 that is 4
        // * 12 / 18 = 2.67, rounded to 3, with 1 of tolerance.
        int size = font(view, "plus").getSize();
        Gadget a = gadget(view, "a"), c = gadget(view, "c");
        // Infix + is mediummathspace (4/18 em) on its left, by the dictionary.
        assertEquals(Math.round(4 * size / 18f), gadget(view, "plus").x - a.x - a.width, 1);
        // lspace = 2em overrides the dictionary: 2 * 12 = 24 pixels at size 12.
        assertEquals(2 * size, gadget(view, "wide").x - c.x - c.width, 1);
    }

    @Test
    void scriptSizesAndMathVariants() throws Exception {
        DocumentView view = show(doc(
            "<mrow><msup><mi id='base'>x</mi><msup><mi id='s1'>y</mi><mi id='s2'>z</mi></msup>"
            + "</msup><mstyle scriptminsize='4pt'><msup><mi>x</mi><msup><mi>y</mi>"
            + "<mi id='low'>z</mi></msup></msup></mstyle>"
            + "<mi id='bold' mathvariant='bold'>B</mi><mi id='sin'>sin</mi>"
            + "<mi id='upright' mathvariant='normal'>n</mi></mrow>"));
        int base = font(view, "base").getSize();
        int script = font(view, "s1").getSize();
        assertTrue(script < base, "a script is smaller than its base");
        // Level 2 would be 12 * 0.71 * 0.71 = 6pt; the default scriptminsize floors it at 8pt.
        assertEquals(8, font(view, "s2").getSize());
        // Inside the mstyle the floor is 4pt, so level 2 reaches its unfloored 6pt.
        assertEquals(6, font(view, "low").getSize());

        assertTrue(font(view, "bold").isBold());
        assertFalse(font(view, "bold").isItalic());
        // Single-letter and multi-letter mi elements differ in italics, and mathvariant overrides
        // that default.
        assertTrue(font(view, "base").isItalic(), "a single-letter mi is italic");
        assertFalse(font(view, "sin").isItalic(), "a multi-letter mi is upright");
        assertFalse(font(view, "upright").isItalic());
    }

    @Test
    void mpaddedChangesItsBoxAsItsAttributesSay() throws Exception {
        // w widens its box by 2em, l moves its content right by 1em, hd scales height by 200% and
        // depth by 50%, and bad has a width that cannot be parsed.
        DocumentView view = show(doc(
            "<mrow><mpadded id='w' width='+2em'><mi>x</mi></mpadded>"
            + "<mpadded id='l' lspace='1em'><mi>x</mi></mpadded>"
            + "<mpadded id='hd' height='200%' depth='50%'><mi>x</mi></mpadded>"
            + "<mpadded id='bad' width='wide'><mi>x</mi></mpadded></mrow>"));
        Mpadded w = (Mpadded) gadget(view, "w");
        Gadget x = w.children[0];
        int em = font(view, "w").getSize();
        // At em = 12 the box is the content width plus 24, and the content stays at x = 0.
        assertEquals(x.width + 2 * em, w.width);
        assertEquals(0, x.x);

        assertEquals(em, ((Mpadded) gadget(view, "l")).children[0].x, "content moved by lspace");

        Mpadded hd = (Mpadded) gadget(view, "hd");
        Gadget hx = hd.children[0];
        // The content gadget is a MathTextLines; its first baseline is its ascent, and the rest of
        // its height is its descent.
        int ascent = ((MathTextLines) hx).getFirstBaseLine();
        int descent = hx.height - ascent;
        assertEquals(2 * ascent, hd.getFirstBaseLine());
        // With ascent 10 and descent 4: baseline 20 and height 20 + round(2) = 22, allowing 1 of
        // rounding.
        assertEquals(2 * ascent + Math.round(descent / 2f), hd.height, 1);
        // The new baseline is at 2 * ascent, so placing the content's top at y = ascent lines its
        // own baseline up with it.
        assertEquals(ascent, hx.y, "content stays on the new baseline");

        Mpadded bad = (Mpadded) gadget(view, "bad");
        assertEquals(bad.children[0].width, bad.width, "an unparsable width keeps the content's");
    }

    @Test
    void underOverWithScriptsStillMissingLaysOutItsBase() throws Exception {
        // The munder has no under script, and the munderover has its base and only one of its two
        // scripts.
        DocumentView view = show(doc("<mrow><munder id='u'><mi>x</mi></munder>"
                                     + "<munderover id='uo'><mo>&#x2192;</mo><mn id='low'>0</mn>"
                                     + "</munderover></mrow>"));
        Munder u = (Munder) gadget(view, "u");
        // With no script, the munder is exactly as wide as its base.
        assertEquals(u.children[0].width, u.width);
        Munderover uo = (Munderover) gadget(view, "uo");
        Gadget base = uo.children[0];
        // The one script present is laid out below the bottom of the base.
        assertTrue(gadget(view, "low").y >= base.y + base.height, "the under script below its base");
    }
}
