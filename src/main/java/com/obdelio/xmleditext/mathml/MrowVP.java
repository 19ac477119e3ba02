/*
 * Lays out a horizontal row of children on a shared baseline and reports its own baseline and
 * axis, using -1 for either when unknown. layout resets the geometry, optionally lays out the
 * children first, then takes the empty or the filled path. The filled path measures the vertical
 * extent around the math axis with computeStretchY, stretches vertically stretchy children to it,
 * and places everything with doLayoutContent. refresh and paintRelayout compare width, height,
 * baseline and axis before and after a relayout; if nothing changed only a repaint is done,
 * otherwise the parent is asked to relayout. Painting and printing fill the background over the
 * clip, then draw either the empty placeholder or the children.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Document;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.gadget.GadgetContainer;
import com.obdelio.xmledit.styledgadget.Box;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledgadget.Styleable;
import com.obdelio.xmledit.styledgadget.Styled;
import com.obdelio.xmledit.styledgadget.TextLines;
import com.obdelio.xmledit.styledview.StyledElementView;
import com.obdelio.xmledit.styledview.StyledElementViewPart;
import com.obdelio.xmledit.view.ElementView;
import com.obdelio.xmledit.view.NodeView;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Main job is vertical extent (ascent/descent) computation for mrow but this
 * gadget also computes its own width, height, baseline & axis.
 */
class MrowVP extends GadgetContainer implements StyledElementViewPart,
        Styleable, MathTextLines {
    protected Style style;
    protected StyledElementView view;
    protected StyledElementViewPart.Role role;
    /**
     * Distance from the top to the baseline, or -1 when unknown.
     */
    protected int baseLine;
    /**
     * Distance from the top to the math axis, or -1 when unknown.
     */
    protected int axis;

    public MrowVP(Style style, StyledElementView view,
            StyledElementViewPart.Role role) {
        this.style = style;
        this.view = view;
        this.role = role;
        this.axis = -1;
        this.baseLine = -1;
    }

    // ------------------------------------------------------------------------
    // Styleable
    // ------------------------------------------------------------------------

    public Style getStyle() {
        return style;
    }

    public boolean hasDynamicVerticalMargins() {
        return false;
    }

    public int getMarginTop() {
        return style.marginTop;
    }

    public int getMarginBottom() {
        return style.marginBottom;
    }

    // ------------------------------------------------------------------------
    // StyledElementViewPart
    // ------------------------------------------------------------------------

    public StyledElementView getStyledElementView() {
        return view;
    }

    public StyledElementViewPart.Role getRole() {
        return role;
    }

    public void detachingViewFromModel(Document document, int whichPart) {
    }

    // ------------------------------------------------------------------------
    // NodeViewPart
    // ------------------------------------------------------------------------

    public ElementView getElementView() {
        return view;
    }

    public NodeView getView() {
        return view;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public int getFirstBaseLine() {
        return baseLine;
    }

    public int getLastBaseLine() {
        return baseLine;
    }

    // ------------------------------------------------------------------------
    // MathTextLines
    // ------------------------------------------------------------------------

    public int getAxis() {
        return axis;
    }

    // ------------------------------------------------------------------------
    // Gadget
    // ------------------------------------------------------------------------

    public void refresh() {
        final int oldWidth = width;
        final int oldHeight = height;
        final int oldBaseLine = baseLine;
        final int oldAxis = axis;

        // Passing true also lays out the children again before this gadget.
        relayout(true);

        // Unchanged geometry means the parent's layout still holds, so a local repaint is enough.
        if (width == oldWidth && height == oldHeight
                && baseLine == oldBaseLine && axis == oldAxis) {
            repaint(0, 0, width, height, true);
        } else if (parent != null) {
            parent.paintRelayout(this, oldWidth, oldHeight, Side.NONE, -1);
        }
    }

    /**
     * The size constraints are ignored. Fields are reset first so that stale values never survive,
     * and the result is always at least 1x1.
     */
    public void layout(int constraintWidth, int constraintHeight,
            boolean forRelayout) {
        final int nchildren = children.length;

        // Children are laid out with the same 1x1 constraint that getSizeConstraints reports.
        if (forRelayout) {
            for (int i = 0; i < nchildren; ++i) {
                children[i].layout(1, 1, true);
            }
        }

        this.height = 0;
        this.width = 0;
        this.axis = -1;
        this.baseLine = -1;

        if (nchildren == 0) {
            layoutEmptyContent();
        } else {
            layoutContent();
        }

        // Guarantees a non-empty box even if the content measures to nothing.
        if (this.width < 1) {
            this.width = 1;
        }
        if (this.height < 1) {
            this.height = 1;
        }
    }

    // ------------------------------------------------------------------------
    // Not-so MVC ugliness.
    // ------------------------------------------------------------------------

    protected void layoutEmptyContent() {
        final Dimension size = Box.getEmptyContentSize(this, style);
        this.width = size.width;
        this.height = size.height;

        // The baseline is at the font ascent and the axis lies getAxisOffset above it; y grows
        // downward, so the offset is subtracted.
        FontMetrics fm = getFontMetrics(style.fontSpec.font);
        this.baseLine = fm.getAscent();
        this.axis = this.baseLine
                - MathUtil.getAxisOffset(style.fontSpec.font, this);
    }

    protected void layoutContent() {
        // Distance from the baseline up to the math axis in this font.
        final int axis = MathUtil.getAxisOffset(style.fontSpec.font, this);
        int[] vertAscentAndDescent = computeStretchY(axis);
        final int ascent = vertAscentAndDescent[0];
        final int descent = vertAscentAndDescent[1];

        // Vertically stretchy children are sized to the row's extent around the axis before final
        // placement; -1 means no width target.
        for (Gadget child : children) {
            StretchyOp op = toStretchYOp(child);
            if (op != null) {
                op.stretchOp(-1, ascent, descent);
            }
        }

        doLayoutContent(axis);
    }

    /**
     * Returns the child as a StretchyOp only if it stretches vertically, otherwise null.
     */
    private final static StretchyOp toStretchYOp(Gadget child) {
        if (!(child instanceof StretchyOp)) {
            return null;
        }
        StretchyOp op = (StretchyOp) child;
        if (!op.isStretchY()) {
            return null;
        }
        return op;
    }

    protected int[] computeStretchY(int axis) {
        int nChildrenWithStretchY = 0;

        final int nchildren = children.length;
        for (int i = 0; i < nchildren; ++i) {
            StretchyOp op = toStretchYOp(children[i]);
            if (op != null) {
                ++nChildrenWithStretchY;
            }
        }

        // Also true for an empty row, which then yields {-axis, axis}.
        final boolean hasStretchOnlyVN = (nChildrenWithStretchY == nchildren);

        int vertAscent = 0;
        int vertDescent = 0;
        int stretchVertAscent = 0;
        int stretchVertDescent = 0;

        for (int i = 0; i < nchildren; ++i) {
            Gadget child = children[i];
            final StretchyOp op = toStretchYOp(child);

            if (op != null) {
                if (hasStretchOnlyVN) {
                    // With nothing else to size against, each stretchy child is stretched with no
                    // target (-1 everywhere), and the largest resulting extents are kept.
                    op.stretchOp(-1, -1, -1);

                    final int vertAscent_ = getChildAscent(child, axis);
                    final int vertDescent_ = child.height - vertAscent_;

                    stretchVertAscent = Math.max(stretchVertAscent, vertAscent_);
                    stretchVertDescent = Math.max(stretchVertDescent,
                            vertDescent_);
                }

                // Stretchy children only contribute when all children are
                // stretchy.
            } else {
                final int vertAscent_ = getChildAscent(child, axis);
                final int vertDescent_ = child.height - vertAscent_;

                vertAscent = Math.max(vertAscent, vertAscent_);
                vertDescent = Math.max(vertDescent, vertDescent_);
            }
        }

        if (hasStretchOnlyVN) {
            vertAscent = stretchVertAscent;
            vertDescent = stretchVertDescent;
        }

        // Turns baseline-relative extents into axis-relative ones: with axis offset 4, ascent 12
        // and descent 3 become 8 above the axis and 7 below it.
        return new int[] { vertAscent - axis, axis + vertDescent };
    }

    protected void doLayoutContent(int axis) {
        int vertAscent = 0;
        int vertDescent = 0;

        this.width = 0;

        final int nchildren = children.length;
        for (int i = 0; i < nchildren; ++i) {
            Gadget child = children[i];
            Style childStyle = ((Styled) child).getStyle();

            // Negative margins are ignored, here and when placing children.
            if (childStyle.marginLeft > 0) {
                this.width += childStyle.marginLeft;
            }
            this.width += child.width;
            if (childStyle.marginRight > 0) {
                this.width += childStyle.marginRight;
            }

            final int vertAscent_ = getChildAscent(child, axis);
            final int vertDescent_ = child.height - vertAscent_;

            vertAscent = Math.max(vertAscent, vertAscent_);
            vertDescent = Math.max(vertDescent, vertDescent_);
        }

        // Height is the tallest ascent plus the deepest descent, so children of different shapes
        // share one baseline at vertAscent.
        this.height = vertAscent + vertDescent;
        this.baseLine = vertAscent;
        // The parameter is the axis offset; the field becomes the axis position measured from the
        // top.
        this.axis = this.baseLine - axis;

        int x = 0;

        for (int i = 0; i < nchildren; ++i) {
            Gadget child = children[i];
            Style childStyle = ((Styled) child).getStyle();

            if (childStyle.marginLeft > 0) {
                x += childStyle.marginLeft;
            }
            child.x = x;
            x += child.width;
            if (childStyle.marginRight > 0) {
                x += childStyle.marginRight;
            }

            final int vertAscent_ = getChildAscent(child, axis);
            // Lines up the child's own ascent point with the row's baseline.
            child.y = this.baseLine - vertAscent_;
        }
    }

    /**
     * Distance from the child's top to the point that is aligned with the row baseline.
     */
    protected final static int getChildAscent(Gadget child, int axis) {
        int vertAscent = -1;

        // The child's first baseline is preferred if it lies within the child.
        if (child instanceof TextLines) {
            vertAscent = ((TextLines) child).getFirstBaseLine();

            if (vertAscent < 0 || vertAscent > child.height) {
                if (child instanceof MathTextLines) {
                    int axis_ = ((MathTextLines) child).getAxis();
                    if (axis_ >= 0 && axis_ <= child.height) {
                        // The baseline lies the axis offset below the child's axis.
                        vertAscent = axis_ + axis;
                    }
                }
            }
        }

        if (vertAscent < 0 || vertAscent > child.height) {
            // The last resort treats the vertical middle as the axis; a child 20 high with offset
            // 4 gets 14.
            vertAscent = child.height / 2 + axis;
        }

        return vertAscent;
    }

    // ------------------------------------------------------------------------
    // GadgetContainer
    // ------------------------------------------------------------------------

    public void paintRelayout(Gadget child, int oldChildWidth,
            int oldChildHeight, Side side, int offset) {
        final int oldWidth = width;
        final int oldHeight = height;
        final int oldBaseLine = baseLine;
        final int oldAxis = axis;

        // Passing false keeps the children's current layouts; only this row is measured and placed
        // again.
        relayout(false);

        if (width == oldWidth && height == oldHeight
                && baseLine == oldBaseLine && axis == oldAxis) {
            repaint(0, 0, width, height, true);
        } else if (parent != null) {
            parent.paintRelayout(this, oldWidth, oldHeight, Side.NONE, -1);
        }
    }

    public void getSizeConstraints(Gadget child, Dimension size) {
        // Every child gets the same 1x1 constraint that layout passes when it lays the children
        // out again.
        size.width = 1;
        size.height = 1;
    }

    public void paint(Graphics g) {
        // Fills the clip rectangle, not the gadget's own bounds.
        if (style.backgroundColor != null) {
            g.setColor(style.backgroundColor);
            Rectangle clip = g.getClipBounds();
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
        }

        if (children.length == 0) {
            paintEmptyContent(g);
        } else {
            paintContent(g);
        }
    }

    protected void paintEmptyContent(Graphics g) {
        Box.drawEmptyContent(g, style, width, height);
    }

    protected void paintContent(Graphics g) {
        paintChildren(g);
    }

    protected void paintChildren(Graphics g) {
        // Calls the container's own paint, which skips this class's background and empty-content
        // handling.
        super.paint(g);
    }

    /**
     * Printing mirrors paint; printEmptyContent and printContent default to the paint versions so
     * subclasses can override either one.
     */
    public void print(Graphics g) {
        if (style.backgroundColor != null) {
            g.setColor(style.backgroundColor);
            Rectangle clip = g.getClipBounds();
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
        }

        if (children.length == 0) {
            printEmptyContent(g);
        } else {
            printContent(g);
        }
    }

    protected void printEmptyContent(Graphics g) {
        paintEmptyContent(g);
    }

    protected void printContent(Graphics g) {
        paintContent(g);
    }
}
