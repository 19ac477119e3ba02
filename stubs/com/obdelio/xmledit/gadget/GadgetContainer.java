// Stands in for the host editor's API: a gadget made of child gadgets.
package com.obdelio.xmledit.gadget;

import com.obdelio.xmledit.view.TextNodeViewText;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A gadget holding child gadgets, which it lays out and paints.
 */
public abstract class GadgetContainer extends Gadget {
    /** Which side of a child changed, told to paintRelayout. */
    public enum Side {NONE}

    private static final Gadget[] NO_CHILDREN = new Gadget[0];

    /** The children in order; exactly as long as their count, never null. */
    public Gadget[] children = NO_CHILDREN;

    /**
     * Inserts child at index (an index past the end appends it) and makes this its parent.
     */
    protected void insertChild(int index, Gadget child) {
        int count = children.length;
        index = Math.min(index, count);
        Gadget[] newChildren = new Gadget[count + 1];
        System.arraycopy(children, 0, newChildren, 0, index);
        System.arraycopy(children, index, newChildren, index + 1, count - index);
        newChildren[index] = child;
        children = newChildren;
        child.parent = this;
    }

    protected void removeChild(int index) {
        Gadget[] newChildren = new Gadget[children.length - 1];
        System.arraycopy(children, 0, newChildren, 0, index);
        System.arraycopy(children, index + 1, newChildren, index, newChildren.length - index);
        children[index].parent = null;
        children = newChildren;
    }

    /**
     * Removes child if it is a child of this container. Does not lay out again.
     */
    public void removeChild(Gadget child) {
        int index = indexOfChild(child);
        if (index >= 0) {
            removeChild(index);
        }
    }

    /**
     * Returns the index of child, or -1.
     */
    protected int indexOfChild(Gadget child) {
        for (int i = 0; i < children.length; ++i) {
            if (children[i] == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Called by child after its size changed from oldWidth x oldHeight: lays this container out
     * again and repaints it, or passes the request on to its own parent when its size changed
     * too.
     */
    public abstract void paintRelayout(Gadget child, int oldWidth, int oldHeight, Side side,
                                       int offset);

    /**
     * Sets size to the constraints passed to child's layout.
     */
    public abstract void getSizeConstraints(Gadget child, Dimension size);

    /**
     * Paints each child that meets the clip on a graphics clipped to the child's bounds; a text
     * gadget gets paint then paintText.
     */
    public void paint(Graphics g) {
        Rectangle clip = g.getClipBounds();
        for (Gadget child : children) {
            if (clip != null && !clip.intersects(child.x, child.y, child.width, child.height)) {
                continue;
            }
            Graphics cg = g.create(child.x, child.y, child.width, child.height);
            try {
                child.paint(cg);
                if (child instanceof TextNodeViewText) {
                    ((TextNodeViewText) child).paintText(cg);
                }
            } finally {
                cg.dispose();
            }
        }
    }
}
