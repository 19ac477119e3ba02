/*
 * Renders a string literal token: the text is laid out by TokenView and framed by left and right
 * quote strings taken from the element's attributes. layoutContent widens the layout by both quote
 * widths and makes room for the font's ascent above the baseline. It then shifts the children
 * right and down to match. paintContent draws both quotes on the baseline around the children.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.gadget.PaintUtil;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;

import java.awt.FontMetrics;
import java.awt.Graphics;

class Ms extends TokenView {
    private String lquote;
    private String rquote;

    // ------------------------------------------------------------------------

    public Ms(Element element, Style style, StyledViewFactory viewFactory) {
        super(element, style, viewFactory);

        // A missing attribute falls back to a double quote.
        lquote = MathUtil.lookupAttribute(element, LQUOTE);
        if (lquote == null) {
            lquote = "\"";
        }

        rquote = MathUtil.lookupAttribute(element, RQUOTE);
        if (rquote == null) {
            rquote = "\"";
        }
    }

    // ------------------------------------------------------------------------
    // Not-so MVC ugliness.
    // ------------------------------------------------------------------------

    protected void layoutContent() {
        super.layoutContent();

        FontMetrics fm = getFontMetrics(style.fontSpec.font);
        final int ascent = fm.getAscent();
        final int descent = fm.getDescent();

        char[] chars = lquote.toCharArray();
        final int lquoteWidth = PaintUtil
                .charsWidth(fm, chars, 0, chars.length);

        chars = rquote.toCharArray();
        final int rquoteWidth = PaintUtil
                .charsWidth(fm, chars, 0, chars.length);

        this.width += lquoteWidth + rquoteWidth;
        // Height is at least one line of the font.
        this.height = Math.max(ascent + descent, this.height);

        // Without a known baseline, the bottom edge is used as the baseline.
        if (this.baseLine < 0) {
            this.baseLine = this.height;
        }

        int sy = 0;

        // Pushes everything down so the quote's ascent fits; a baseline of 8 with font ascent 11
        // gives sy 3.
        if (ascent > this.baseLine) {
            sy = ascent - this.baseLine;
        }

        this.baseLine += sy;
        this.height += sy;
        if (this.axis >= 0) {
            this.axis += sy;
        }

        for (int i = 0; i < children.length; ++i) {
            Gadget child = children[i];

            // Children move right to make room for the left quote.
            child.x += lquoteWidth;
            child.y += sy;
        }
    }

    protected void paintContent(Graphics g) {
        g.setFont(style.fontSpec.font);
        g.setColor(style.color);

        g.drawString(lquote, 0, baseLine);

        // Assumes at least one child; the right quote starts at the last child's right edge.
        Gadget lastChild = children[children.length - 1];
        g.drawString(rquote, lastChild.x + lastChild.width, baseLine);

        paintChildren(g);
    }
}
