// Stands in for the host editor's API: a rectangular piece of a document view.
package com.obdelio.xmledit.gadget;

import com.obdelio.xmledit.view.RectangleList;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A rectangle of a document view that lays itself out and paints itself. x and y are relative to
 * the parent container. Layout, repaint and relayout requests climb through the parents up to the
 * root gadget, which passes them to the document view's panel.
 */
public abstract class Gadget {
    public int x, y, width, height;
    public GadgetContainer parent;

    /** Measures text for every gadget, with the rendering hints used to paint it. */
    private static Graphics2D measure;

    /**
     * Computes width and height (and whatever the gadget needs to paint) within the given size
     * constraints. forRelayout asks the children, if any, to be laid out again too.
     */
    public abstract void layout(int constraintWidth, int constraintHeight, boolean forRelayout);

    /**
     * Paints the gadget; g has its origin at the gadget's top left corner.
     */
    public abstract void paint(Graphics g);

    /**
     * Lays the gadget out again after its content changed, then repaints it, or has its parent
     * lay out again when its size changed.
     */
    public void refresh() {
        int oldWidth = width, oldHeight = height;
        relayout(true);
        if (width == oldWidth && height == oldHeight) {
            repaint(0, 0, width, height, true);
        } else if (parent != null) {
            parent.paintRelayout(this, oldWidth, oldHeight, GadgetContainer.Side.NONE, -1);
        }
    }

    /**
     * Returns the tool tip to show at x, y (gadget coordinates), or null for none.
     */
    public String getToolTip(int x, int y) {
        return null;
    }

    /**
     * Returns the model position of the point x, y for a gadget that shows no text: 0 (before the
     * node) in its left half, 1 (after the node) in its right half.
     */
    public int gadgetToModel(int x, int y) {
        return x < width / 2 ? 0 : 1;
    }

    /**
     * Appends the rectangle showing the model range offset, length of a gadget that shows no
     * text (positions as in gadgetToModel): a zero-width rectangle at its left or right edge for
     * an empty range, the whole gadget otherwise. Returns the number of rectangles appended.
     */
    public int modelToGadget(int offset, int length, RectangleList rectangles) {
        if (length > 0) {
            rectangles.appendRectangle(0, 0, width, height);
        } else {
            rectangles.appendRectangle(offset <= 0 ? 0 : width, 0, 0, height);
        }
        return 1;
    }

    /**
     * Lays this gadget out again with the constraints its parent gives (without a parent, its
     * current size).
     */
    protected void relayout(boolean forRelayout) {
        Dimension size = new Dimension(Math.max(1, width), Math.max(1, height));
        if (parent != null) {
            parent.getSizeConstraints(this, size);
        }
        layout(size.width, size.height, forRelayout);
    }

    /**
     * Asks for the rectangle x, y, width, height of this gadget to be painted again, at once when
     * immediately.
     */
    protected void repaint(int x, int y, int width, int height, boolean immediately) {
        if (parent != null) {
            parent.repaint(this.x + x, this.y + y, width, height, immediately);
        }
    }

    /**
     * Returns the metrics of font as painting gadgets gets them; works whether or not the gadget
     * is attached.
     */
    public FontMetrics getFontMetrics(Font font) {
        synchronized (Gadget.class) {
            if (measure == null) {
                measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
                PaintUtil.configureTextRendering(measure);
            }
            return measure.getFontMetrics(font);
        }
    }
}
