package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Element view for the <b>msqrt</b> element: its children are laid out as a row (the inferred
 * mrow) under a radical sign drawn as Mroot draws it without an index.
 */
class Msqrt extends MathElementView {
    /** Position and extents of the row within this view. */
    private int contentX, contentY, contentWidth, contentAscent, contentDescent;

    public Msqrt(Element element, Style style, StyledViewFactory viewFactory) {
        super(element, style);
    }

    protected void layoutContent() {
        super.layoutContent();

        // The row's extents are taken before width and height grow, since the radical is sized to
        // the row alone.
        contentWidth = width;
        // A negative axis splits the row at half its height.
        contentAscent = (axis < 0) ? height / 2 : axis;
        contentDescent = height - contentAscent;

        // The symbol lies above and to the left of the row, so everything is shifted to keep
        // non-negative coordinates.
        Point tl = Mroot.getSymbolTopLeft(0, 0, contentWidth, contentAscent, contentDescent);
        contentX = -tl.x;
        contentY = -tl.y;

        width += contentX;
        height += contentY;
        // A negative baseLine or axis is left as it is; only set values move down with the row.
        if (baseLine >= 0) {
            baseLine += contentY;
        }
        if (axis >= 0) {
            axis += contentY;
        }

        for (Gadget child : children) {
            child.x += contentX;
            child.y += contentY;
        }
    }

    protected void paintContent(Graphics g) {
        g.setColor(style.color);
        // The colour is set first, so the radical is drawn in the element's colour.
        Mroot.drawSymbol(g, contentX, contentY, contentWidth, contentAscent, contentDescent);

        paintChildren(g);
    }
}
