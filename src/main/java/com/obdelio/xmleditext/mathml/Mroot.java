/*
 * Lays out and paints a radical sign around a single content child, with an optional second child
 * placed as the index to the left of the sign. The sign's sizes are computed once into static
 * fields, with ANGLE1_HEIGHT_UNIT being zero as the guard, so every entry point calls
 * initDrawSymbol first. layoutContent asks getSymbolTopLeft and getIndexBottomRight where the sign
 * and index would fall relative to content sitting at the origin. It then shifts content, index,
 * baseline and axis so the leftmost and topmost of them sit at zero. paintContent recovers the
 * content's ascent from the shifted axis and hands it to drawSymbol, which draws the overbar, the
 * long stroke, the short thick stroke and the serif.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.guiutil.AWTUtil;
import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledgadget.TextLines;
import com.obdelio.xmledit.styledview.StyledViewFactory;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;

class Mroot extends MathElementView {
    /** Maximum angle(1). */
    private final static double ANGLE1_MAX_VALUE = Math.PI / 6;

    /**
     * Height step used by angle1; it is zero until initDrawSymbol runs, and that zero is the
     * lazy-initialization test used throughout the class.
     */
    private static int ANGLE1_HEIGHT_UNIT;

    /** Maximum number of ANGLE1_HEIGHT_UNIT(s). */
    private final static int ANGLE1_MAX_DIVIDER = 6;

    /** Maximum angle(2). */
    private final static double ANGLE2_MAX_VALUE = Math.PI / 6;

    /**
     * Height step used by angle2, set in initDrawSymbol.
     */
    private static int ANGLE2_HEIGHT_UNIT;

    /** Maximum number of ANGLE2_HEIGHT_UNIT(s). */
    private final static int ANGLE2_MAX_DIVIDER = 2;

    /**
     * Used with SERIF_LENGTH; at this angle cos and sin are equal, so the serif's horizontal and
     * vertical runs are the same.
     */
    private final static double SERIF_ANGLE = Math.PI / 4; /* 45 degree */

    /** Length of serif. */
    private static double SERIF_LENGTH;

    /**
     * Gap kept between the content and the overbar and long stroke; it is also added to the height
     * fed to the angle functions.
     */
    private static int PADDING;

    private static int HALF_LINE_THICKNESS;

    /**
     * Thin stroke for the overbar, long stroke and serif; STROKE2 is twice as wide and draws the
     * short stroke.
     */
    private static Stroke STROKE1;
    private static Stroke STROKE2;

    // ------------------------------------------------------------------------

    public Mroot(Element element, Style style, StyledViewFactory viewFactory) {
        super(element, style);

        // The static sizes are shared by all instances and computed on first use.
        if (ANGLE1_HEIGHT_UNIT == 0) {
            initDrawSymbol();
        }
    }

    // ------------------------------------------------------------------------
    // Not-so MVC ugliness.
    // ------------------------------------------------------------------------

    protected void layoutContent() {
        // children[0] must exist; it is the content under the sign.
        Gadget content = children[0];
        Gadget index = null;

        if (children.length >= 2) {
            index = children[1];
        }

        // Extra children are moved out of sight.
        for (int i = 2; i < children.length; ++i) {
            // Children past the index get no room in the layout, so they are parked far outside
            // the view's bounds.
            Gadget child = children[i];
            child.y = -1000000;
            child.x = -1000000;
        }

        // ---

        content.y = 0;
        content.x = 0;

        this.height = content.height;
        this.width = content.width;

        // -1 marks the baseline and axis as unknown until the content supplies them.
        this.axis = -1;
        this.baseLine = -1;

        if (content instanceof TextLines) {
            baseLine = ((TextLines) content).getFirstBaseLine();
            if (content instanceof MathTextLines) {
                axis = ((MathTextLines) content).getAxis();
            }
        }

        final int ascent, descent;

        // Without an axis the content is split at half its height, so content 21 high gets ascent
        // 10 and descent 11.
        if (this.axis < 0) {
            ascent = content.height / 2;
        } else {
            ascent = this.axis;
        }
        descent = content.height - ascent;

        // Both points are relative to the content's top-left at the origin, so their coordinates
        // are zero or negative.
        Point tl = getSymbolTopLeft(0, 0, content.width, ascent, descent);

        if (index != null) {
            Point br = getIndexBottomRight(0, 0, content.width, ascent, descent);
            index.x = br.x - index.width;
            index.y = br.y - index.height;

            // The index may reach further left or higher than the sign, so the overall top-left is
            // the smaller value on each axis.
            tl.x = Math.min(tl.x, index.x);
            tl.y = Math.min(tl.y, index.y);
        }

        // Shifting by the negated top-left moves the leftmost and topmost drawn part to zero; a
        // top-left of (-12, -1) moves the content to (12, 1) and widens the view by 12.
        final int sx = -tl.x;
        final int sy = -tl.y;

        this.width += sx;
        this.height += sy;

        content.x += sx;
        content.y += sy;

        // Unknown values (-1) stay unknown; only known ones follow the content down.
        if (this.baseLine >= 0) {
            this.baseLine += sy;
        }
        if (this.axis >= 0) {
            this.axis += sy;
        }

        if (index != null) {
            index.x += sx;
            index.y += sy;
        }
    }

    protected void paintContent(Graphics g) {
        final Gadget content = children[0];

        final int ascent, descent;

        // After layout the axis includes the vertical shift, and content.y equals that shift, so
        // subtracting it gives the same ascent layoutContent used.
        if (this.axis < 0) {
            ascent = content.height / 2;
        } else {
            ascent = this.axis - content.y;
        }
        descent = content.height - ascent;

        g.setColor(style.color);
        drawSymbol(g, content.x, content.y, content.width, ascent, descent);

        // Children are painted after the sign, so they are drawn on top of it.
        paintChildren(g);
    }

    /**
     * Fills every static size through AWTUtil.px; both strokes use round caps and joins.
     */
    private static final void initDrawSymbol() {
        ANGLE1_HEIGHT_UNIT = AWTUtil.px(16);
        ANGLE2_HEIGHT_UNIT = AWTUtil.px(36);

        SERIF_LENGTH = AWTUtil.px(3);

        PADDING = AWTUtil.px(1);
        // Half the line thickness, rounded up, so the overbar's upper edge rests at -PADDING
        // rather than the line being centred on it.
        HALF_LINE_THICKNESS = (int) Math.ceil(AWTUtil.px(1.0) / 2.0);

        STROKE1 = new BasicStroke(AWTUtil.px(1.0f), BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND);
        STROKE2 = new BasicStroke(AWTUtil.px(2.0f), BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND);
    }

    private static final double angle1(int height) {
        // Integer ceiling of height over the unit, clamped to 1..ANGLE1_MAX_DIVIDER; a height of
        // 2.5 units gives divider 3 and angle PI/18, and anything over 6 units gets the smallest
        // angle, PI/36, so taller content gets a steeper long stroke.
        int divider = (height + (ANGLE1_HEIGHT_UNIT - 1)) / ANGLE1_HEIGHT_UNIT;
        if (divider < 1) {
            divider = 1;
        } else if (divider > ANGLE1_MAX_DIVIDER) {
            divider = ANGLE1_MAX_DIVIDER;
        }
        return ANGLE1_MAX_VALUE / divider;
    }

    private static final double angle2(int height) {
        // Same rounding with at most 2 steps, so the short stroke's angle is PI/6 up to one unit
        // of height and PI/12 above it.
        int divider = (height + (ANGLE2_HEIGHT_UNIT - 1)) / ANGLE2_HEIGHT_UNIT;
        if (divider < 1) {
            divider = 1;
        } else if (divider > ANGLE2_MAX_DIVIDER) {
            divider = ANGLE2_MAX_DIVIDER;
        }
        return ANGLE2_MAX_VALUE / divider;
    }

    /**
     * @param x x-coordinate of current origin.
     * @param y y-coordinate of current origin.
     * @param width width of the content to root.
     * @param ascent ascent of the content to root.
     * @param descent descent of the content to root.
     * @return upper-left of symbol for this content with respect to current
     * origin.
     */
    static Point getSymbolTopLeft(int x, int y, int width, int ascent,
            int descent) {
        if (ANGLE1_HEIGHT_UNIT == 0) {
            initDrawSymbol();
        }

        // Height of the long stroke: the full content height plus the padding above it.
        final int height = ascent + descent + PADDING;

        final double angle1 = angle1(height);
        final double angle2 = angle2(height);

        // Horizontal runs: dx1 for the long stroke over the full height, dx2 for the short stroke
        // over the descent, and dx3 for the serif; their sum is how far the sign reaches left of
        // the padding.
        final int dx1 = (int) Math.rint(height * Math.tan(angle1));
        final int dx2 = (int) Math.rint(descent * Math.tan(angle2));
        final int dx3 = (int) Math.rint(SERIF_LENGTH * Math.cos(SERIF_ANGLE));

        return new Point(x - PADDING - (dx1 + dx2 + dx3), y - PADDING);
    }

    /**
     * @param x x-coordinate of current origin.
     * @param y y-coordinate of current origin.
     * @param width width of the content to root.
     * @param ascent ascent of the content to root.
     * @param descent descent of the content to root.
     * @return bottom-right of index for this content with respect to current
     * origin.
     */
    static Point getIndexBottomRight(int x, int y, int width, int ascent,
            int descent) {
        if (ANGLE1_HEIGHT_UNIT == 0) {
            initDrawSymbol();
        }

        final int height = ascent + descent + PADDING;

        final double angle1 = angle1(height);
        final int dx1 = (int) Math.rint(height * Math.tan(angle1));

        // Horizontally this is the lower end of the long stroke; vertically it is the content's
        // ascent line raised by the padding, about where the short stroke tops out.
        return new Point(x - PADDING - dx1, y + ascent - PADDING);
    }

    static void drawSymbol(Graphics g, int x, int y, int width, int ascent,
            int descent) {
        if (ANGLE1_HEIGHT_UNIT == 0) {
            initDrawSymbol();
        }

        // Works on a copy so the hint, translation and strokes do not leak into the caller's
        // Graphics; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // From here on, coordinates are relative to the content's top-left.
        g2d.translate(x, y);

        final int baseLeft = -PADDING;
        final int baseTop = -PADDING + HALF_LINE_THICKNESS;

        g2d.setStroke(STROKE1);
        // The overbar starts at the padded left edge and runs width-1 to the right.
        g2d.drawLine(baseLeft, baseTop, baseLeft + width - 1, baseTop);

        final int height = ascent + descent + PADDING;
        final double angle1 = angle1(height);
        final double angle2 = angle2(height);

        final int dx1 = (int) Math.rint(height * Math.tan(angle1));
        final int dx2 = (int) Math.rint(descent * Math.tan(angle2));
        final int dx3 = (int) Math.rint(SERIF_LENGTH * Math.cos(SERIF_ANGLE));
        final int dy3 = (int) Math.rint(SERIF_LENGTH * Math.sin(SERIF_ANGLE));

        // top2 is the lowest point of the sign: the long stroke runs from the overbar's left end
        // down and left across the full height.
        final int top2_x = baseLeft - dx1;
        final int top2_y = baseTop + ascent + descent;

        g2d.drawLine(baseLeft, baseTop, top2_x, top2_y);

        final int bot2_x = top2_x - dx2;
        // The short stroke rises from that point by the descent less one, moving further left.
        final int bot2_y = top2_y - descent + 1;

        g2d.setStroke(STROKE2);
        g2d.drawLine(top2_x, top2_y, bot2_x, bot2_y);

        // The serif drops down and left from the short stroke's upper end.
        final int bot3_x = bot2_x - dx3;
        final int bot3_y = bot2_y + dy3;

        g2d.setStroke(STROKE1);
        g2d.drawLine(bot2_x, bot2_y, bot3_x, bot3_y);

        g2d.dispose();
    }
}
