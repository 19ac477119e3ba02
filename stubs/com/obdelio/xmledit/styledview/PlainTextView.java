// Stands in for the host editor's API: the default view of a text node.
package com.obdelio.xmledit.styledview;

import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.TextNode;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.gadget.GadgetList;
import com.obdelio.xmledit.gadget.PaintUtil;
import com.obdelio.xmledit.styledgadget.Box;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledgadget.Styled;
import com.obdelio.xmledit.styledgadget.TextLines;
import com.obdelio.xmledit.view.RectangleList;
import com.obdelio.xmledit.view.TextNodeView;
import com.obdelio.xmledit.view.TextNodeViewText;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The view of a text node whose parent view makes none: its text on a single line, each
 * control character (newline, tab) shown as a space. It is its own single gadget.
 */
public class PlainTextView extends Gadget
    implements TextNodeView, TextNodeViewText, Styled, TextLines {
    private final TextNode text;
    private Style style;
    private int baseLine = -1;

    public PlainTextView(Style style, TextNode text) {
        this.style = style;
        this.text = text;
    }

    /**
     * Returns the characters shown.
     */
    private char[] shownChars() {
        char[] chars = new char[text.getTextLength()];
        System.arraycopy(text.getTextChars(), 0, chars, 0, chars.length);
        for (int i = 0; i < chars.length; ++i) {
            if (Character.isISOControl(chars[i])) {
                chars[i] = ' ';
            }
        }
        return chars;
    }

    private FontMetrics fontMetrics() {
        return getFontMetrics(style.fontSpec.font);
    }

    // ------------------------------------------------------------------------
    // TextNodeView, TextNodeViewText
    // ------------------------------------------------------------------------

    public Node getModel() {
        return text;
    }

    public void getGadgets(GadgetList list, int slot) {
        list.appendGadget(this);
    }

    public void getTextGadgets(GadgetList list, int slot) {
        list.appendGadget(this);
    }

    public void charInserted(char c, int offset) {
        refresh();
    }

    public void charDeleted(char c, int offset) {
        refresh();
    }

    // ------------------------------------------------------------------------
    // Styled, TextLines
    // ------------------------------------------------------------------------

    public Style getStyle() {
        return style;
    }

    public int getFirstBaseLine() {
        return baseLine;
    }

    // ------------------------------------------------------------------------
    // Gadget
    // ------------------------------------------------------------------------

    public void layout(int constraintWidth, int constraintHeight, boolean forRelayout) {
        FontMetrics fm = fontMetrics();
        baseLine = fm.getAscent();
        if (text.getTextLength() == 0) {
            Dimension size = Box.getEmptyContentSize(this, style);
            width = size.width;
            height = size.height;
        } else {
            char[] chars = shownChars();
            width = PaintUtil.charsWidth(fm, chars, 0, chars.length);
            height = baseLine + fm.getDescent();
        }
    }

    public void paint(Graphics g) {
        if (style.backgroundColor != null) {
            g.setColor(style.backgroundColor);
            g.fillRect(0, 0, width, height);
        }
    }

    public void paintText(Graphics g) {
        if (text.getTextLength() == 0) {
            Box.drawEmptyTextContent(g, style, width, height);
            return;
        }
        PaintUtil.configureTextRendering(g);
        g.setColor(style.color);
        char[] chars = shownChars();
        PaintUtil.drawChars(g, fontMetrics(), chars, 0, chars.length, 0, baseLine);
    }

    /**
     * Returns the offset of the character boundary nearest to x.
     */
    public int gadgetToModel(int x, int y) {
        FontMetrics fm = fontMetrics();
        char[] chars = shownChars();
        int left = 0;
        for (int i = 0; i < chars.length; ++i) {
            int w = PaintUtil.charWidth(fm, chars[i]);
            if (x < left + w / 2) {
                return i;
            }
            left += w;
        }
        return chars.length;
    }

    /**
     * Appends the rectangle covering the characters offset to offset+length (clamped to the
     * text), full height. Returns 1.
     */
    public int modelToGadget(int offset, int length, RectangleList rectangles) {
        FontMetrics fm = fontMetrics();
        char[] chars = shownChars();
        offset = Math.max(0, Math.min(offset, chars.length));
        length = Math.max(0, Math.min(length, chars.length - offset));
        rectangles.appendRectangle(PaintUtil.charsWidth(fm, chars, 0, offset), 0,
                                   PaintUtil.charsWidth(fm, chars, offset, length), height);
        return 1;
    }
}
