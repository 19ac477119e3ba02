/*
 * Draws a menclose element: its row of children is surrounded by the lines, box, circle or signs
 * listed in the notation attribute. The constructor turns the notation tokens into a bit set.
 * layoutContent lets the superclass lay out the row, then pads each side by what the chosen
 * notations need. It shifts the children and the baseline and axis by that padding, and records
 * the row's rectangle in fields. paintContent draws from those fields, so layoutContent must have
 * run first.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.guiutil.AWTUtil;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Element view for the <b>menclose</b> element: its children are laid out as a row (the
 * inferred mrow), surrounded by padding large enough for the drawings that the notation
 * attribute lists. All drawings are placed relative to the row.
 */
class Menclose extends MathElementView {
    /**
     * The notation attribute is in no namespace, like the names in Constants.
     */
    private static final Name NOTATION = Name.get(Namespace.NONE, "notation");

    /** Notation keywords; keyword i is bit (1 &lt;&lt; i) of the notation field. */
    private static final String[] NOTATIONS = {
        "longdiv", "actuarial", "radical", "box", "roundedbox", "circle",
        "left", "right", "top", "bottom", "updiagonalstrike",
        "downdiagonalstrike", "verticalstrike", "horizontalstrike"
    };
    /**
     * Each mask equals 1 << i, where i is its keyword's index in NOTATIONS, e.g. BOX 0x8 is 1 <<
     * 3, "box". The array order and these values must stay in step.
     */
    private static final int LONGDIV = 0x1;
    private static final int ACTUARIAL = 0x2;
    private static final int RADICAL = 0x4;
    private static final int BOX = 0x8;
    private static final int ROUNDEDBOX = 0x10;
    private static final int CIRCLE = 0x20;
    private static final int LEFT = 0x40;
    private static final int RIGHT = 0x80;
    private static final int TOP = 0x100;
    private static final int BOTTOM = 0x200;
    private static final int UPDIAGONALSTRIKE = 0x400;
    private static final int DOWNDIAGONALSTRIKE = 0x800;
    private static final int VERTICALSTRIKE = 0x1000;
    private static final int HORIZONTALSTRIKE = 0x2000;

    /**
     * Unknown tokens add no bit, and a repeated token sets the same bit again.
     */
    private final int notation;

    /** Row position and extents, gap between row and lines, line width and longdiv bulge. */
    private int contentX, contentY, contentWidth, contentHeight, contentAscent;
    private int gap, lineWidth, bulge;

    public Menclose(Element element, Style style, StyledViewFactory viewFactory) {
        super(element, style);

        String value = element.getAttribute(NOTATION);
        // An absent attribute means longdiv. An empty or all-blank one splits into a single empty
        // token, which matches nothing, so notation is 0: no padding and no drawing.
        if (value == null) {
            value = "longdiv";
        }

        int bits = 0;
        // Tokens are separated by runs of whitespace and compared case-sensitively.
        for (String token : value.trim().split("\\s+")) {
            for (int i = 0; i < NOTATIONS.length; ++i) {
                if (NOTATIONS[i].equals(token)) {
                    bits |= 1 << i;
                }
            }
        }
        notation = bits;
    }

    /**
     * True when any of the given bits is set, so has(BOX | ROUNDEDBOX) tests for either.
     */
    private boolean has(int bits) {
        return (notation & bits) != 0;
    }

    protected void layoutContent() {
        // The superclass lays out the children as a row with the row at (0, 0). Everything below
        // measures from that row and then moves it.
        super.layoutContent();

        contentWidth = width;
        contentHeight = height;
        // A negative axis means none is known. Half the height then stands in as the ascent passed
        // to the radical code.
        contentAscent = (axis < 0) ? height / 2 : axis;

        lineWidth = AWTUtil.px(1);
        // Math.round of a float gives an int. For a 24pt font this is 3, unless the minimum is
        // larger.
        gap = Math.max(AWTUtil.px(2), Math.round(style.fontSpec.font.getSize2D() / 8));
        // For example, a row 30 pixels high gives a bulge of 5, unless the minimum is larger.
        bulge = Math.max(AWTUtil.px(3), contentHeight / 6);

        // A straight side needs the gap plus one line width. Each notation below raises a side's
        // padding to what it needs and never lowers it.
        final int frame = gap + lineWidth;
        int left = 0, top = 0, right = 0, bottom = 0;

        if (has(BOX | ROUNDEDBOX)) {
            left = top = right = bottom = frame;
        }
        if (has(LEFT)) {
            left = frame;
        }
        if (has(RIGHT | ACTUARIAL)) {
            right = frame;
        }
        if (has(TOP | ACTUARIAL | LONGDIV)) {
            top = frame;
        }
        if (has(BOTTOM)) {
            bottom = frame;
        }
        if (has(LONGDIV)) {
            left = Math.max(left, frame + bulge);
        }
        if (has(RADICAL)) {
            // The radical's top-left corner is relative to a row at (0, 0). Negative coordinates
            // are the room it needs to the left and above.
            Point tl = Mroot.getSymbolTopLeft(0, 0, contentWidth, contentAscent,
                    contentHeight - contentAscent);
            left = Math.max(left, -tl.x);
            top = Math.max(top, -tl.y);
        }
        if (has(CIRCLE)) {
            // The ellipse passes through the corners of the row grown by gap.
            final double s = Math.sqrt(2.0) - 1.0;
            // The ellipse of paintContent has semi-axes √2·(w/2+gap), so it reaches
            // (w/2+gap)(√2−1) past the grown row. For w = 40 and gap = 2 this gives 22·0.414 + 2 +
            // 1 = 12.1, rounded up to 13.
            final int dx = (int) Math.ceil((contentWidth / 2.0 + gap) * s + gap + lineWidth);
            final int dy = (int) Math.ceil((contentHeight / 2.0 + gap) * s + gap + lineWidth);
            left = Math.max(left, dx);
            right = Math.max(right, dx);
            top = Math.max(top, dy);
            bottom = Math.max(bottom, dy);
        }

        contentX = left;
        contentY = top;

        width += left + right;
        height += top + bottom;
        // Baseline and axis are shifted only when known (not negative), so a missing value stays
        // missing.
        if (baseLine >= 0) {
            baseLine += top;
        }
        if (axis >= 0) {
            axis += top;
        }

        // Moves the row so that it starts at (contentX, contentY) inside the padding.
        for (Gadget child : children) {
            child.x += left;
            child.y += top;
        }
    }

    protected void paintContent(Graphics g) {
        paintChildren(g);

        // The radical is drawn with the caller's graphics, before the copy with antialiasing is
        // made.
        if (has(RADICAL)) {
            g.setColor(style.color);
            Mroot.drawSymbol(g, contentX, contentY, contentWidth, contentAscent,
                    contentHeight - contentAscent);
        }

        // A copy keeps the hints and the stroke away from the caller's graphics. It is disposed at
        // the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE);
        g2.setColor(style.color);
        g2.setStroke(new BasicStroke(AWTUtil.px(1f)));

        // Frame lines lie gap away from the row; lines along a side without padding are clipped
        // to this view.
        final double half = lineWidth / 2.0;
        final double cx1 = contentX + contentWidth;
        final double cy1 = contentY + contentHeight;
        // Line centres lie half a line width outside the gap, so a stroke's outer edge falls
        // exactly at the frame padding. With no other notation, that edge is the view's border.
        final double x0 = contentX - gap - half;
        final double y0 = contentY - gap - half;
        final double x1 = cx1 + gap + half;
        final double y1 = cy1 + gap + half;
        // Clamped ends keep every line centre half a width inside the view.
        final double minX = half, minY = half;
        final double maxX = width - half, maxY = height - half;

        if (has(BOX)) {
            g2.draw(new Rectangle2D.Double(x0, y0, x1 - x0, y1 - y0));
        }
        if (has(ROUNDEDBOX)) {
            g2.draw(new RoundRectangle2D.Double(x0, y0, x1 - x0, y1 - y0, 4 * gap, 4 * gap));
        }
        if (has(CIRCLE)) {
            // Semi-axes √2 times the half-sizes of the row grown by gap make the ellipse pass
            // through that rectangle's corners, matching the padding computed in layoutContent.
            final double a = (contentWidth / 2.0 + gap) * Math.sqrt(2.0);
            final double b = (contentHeight / 2.0 + gap) * Math.sqrt(2.0);
            g2.draw(new Ellipse2D.Double(contentX + contentWidth / 2.0 - a,
                    contentY + contentHeight / 2.0 - b, 2 * a, 2 * b));
        }
        if (has(LEFT)) {
            g2.draw(new Line2D.Double(x0, Math.max(y0, minY), x0, Math.min(y1, maxY)));
        }
        if (has(RIGHT | ACTUARIAL)) {
            g2.draw(new Line2D.Double(x1, Math.max(y0, minY), x1, Math.min(y1, maxY)));
        }
        if (has(TOP | ACTUARIAL)) {
            g2.draw(new Line2D.Double(Math.max(x0, minX), y0, Math.min(x1, maxX), y0));
        }
        if (has(BOTTOM)) {
            g2.draw(new Line2D.Double(Math.max(x0, minX), y1, Math.min(x1, maxX), y1));
        }
        if (has(LONGDIV)) {
            // A ")" left of the row, under a line running over the row.
            final double lx = contentX - gap - bulge - half;
            // A quadratic curve reaches halfway to its control point, so the arc bows right by
            // exactly bulge, to lx + bulge, which is the gap's outer edge.
            g2.draw(new QuadCurve2D.Double(lx, y0, lx + 2 * bulge, (y0 + cy1) / 2, lx, cy1));
            g2.draw(new Line2D.Double(lx, y0, Math.min(x1, maxX), y0));
        }
        if (has(UPDIAGONALSTRIKE)) {
            // The diagonal and vertical strikes span the row only, not its padding.
            g2.draw(new Line2D.Double(contentX, cy1, cx1, contentY));
        }
        if (has(DOWNDIAGONALSTRIKE)) {
            g2.draw(new Line2D.Double(contentX, contentY, cx1, cy1));
        }
        if (has(VERTICALSTRIKE)) {
            final double x = contentX + contentWidth / 2.0;
            g2.draw(new Line2D.Double(x, contentY, x, cy1));
        }
        if (has(HORIZONTALSTRIKE)) {
            // The axis has already been shifted by the top padding in layoutContent, so it is in
            // view coordinates.
            final double y = (axis >= 0) ? axis : contentY + contentHeight / 2.0;
            g2.draw(new Line2D.Double(contentX, y, cx1, y));
        }

        g2.dispose();
    }
}
