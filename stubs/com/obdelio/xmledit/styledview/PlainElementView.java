// Stands in for the host editor's API: the default view of an element (and of a document).
package com.obdelio.xmledit.styledview;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.doc.Tree;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.gadget.GadgetContainer;
import com.obdelio.xmledit.gadget.GadgetList;
import com.obdelio.xmledit.gadget.GadgetListImpl;
import com.obdelio.xmledit.styledgadget.Box;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledgadget.Styled;
import com.obdelio.xmledit.styledgadget.TextLines;
import com.obdelio.xmledit.view.NodeView;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * The view of an element that no factory shows, and of a document: a box holding the gadgets of
 * its children within the paddings of its style. With text children (mixed content) they flow in
 * lines on a shared baseline, a child view that is not inline taking a line of its own; otherwise
 * they are stacked, left-aligned, one per line.
 */
public class PlainElementView extends GadgetContainer
    implements StyledElementView, StyledElementViewPart, ContainerView, TextLines {
    private final Tree model;
    private Style style;
    private int firstBaseLine = -1;
    private int constraintWidth = 1, constraintHeight = 1;

    /**
     * model is the element, or the document.
     */
    public PlainElementView(Tree model, Style style) {
        this.model = model;
        this.style = style;
    }

    /**
     * Tells whether tree has a text child that is not all whitespace.
     */
    static boolean hasText(Tree tree) {
        for (Node child = tree.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Text && !isBlank((Text) child)) {
                return true;
            }
        }
        return false;
    }

    static boolean isBlank(Text text) {
        char[] chars = text.getTextChars();
        for (int i = 0, n = text.getTextLength(); i < n; ++i) {
            if (!Character.isWhitespace(chars[i])) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------------
    // StyledElementView, StyledElementViewPart
    // ------------------------------------------------------------------------

    public Node getModel() {
        return model;
    }

    public Element getElement() {
        return model instanceof Element ? (Element) model : null;
    }

    public void getGadgets(GadgetList list, int slot) {
        list.appendGadget(this);
    }

    public boolean isInlineDisplay() {
        return true;
    }

    public String getViewToolTip() {
        return null;
    }

    public StyledElementView getStyledElementView() {
        return this;
    }

    // ------------------------------------------------------------------------
    // Styled, TextLines
    // ------------------------------------------------------------------------

    public Style getStyle() {
        return style;
    }

    public int getFirstBaseLine() {
        return firstBaseLine;
    }

    // ------------------------------------------------------------------------
    // ContainerView
    // ------------------------------------------------------------------------

    /**
     * Inserts the gadgets of childView after those of the nearest preceding node having some,
     * looking back through the previous siblings and then those of the group views in between.
     */
    public Gadget addChildViewGadgets(NodeView childView, int slot) {
        GadgetListImpl list = new GadgetListImpl();
        int index = 0;
        Node node = childView.getModel();
        while (true) {
            Node previous = node.getPreviousSibling();
            if (previous == null) {
                node = node.getParent();
                if (node == model || node == null) {
                    break;
                }
                continue;
            }
            node = previous;
            Object view = node.getDocumentListenerData(slot);
            if (view instanceof NodeView) {
                ((NodeView) view).getGadgets(list, slot);
                if (list.size > 0) {
                    index = indexOfChild(list.list[list.size - 1]) + 1;
                    break;
                }
            }
        }

        list.removeAll();
        childView.getGadgets(list, slot);
        for (int i = 0; i < list.size; ++i) {
            insertChild(index + i, list.list[i]);
        }
        return list.size > 0 ? this : null;
    }

    public Gadget removeChildViewGadgets(NodeView childView, int slot) {
        GadgetListImpl list = new GadgetListImpl();
        childView.getGadgets(list, slot);
        for (int i = 0; i < list.size; ++i) {
            list.list[i].parent.removeChild(list.list[i]);
        }
        return this;
    }

    // ------------------------------------------------------------------------
    // Layout
    // ------------------------------------------------------------------------

    public void layout(int constraintWidth, int constraintHeight, boolean forRelayout) {
        this.constraintWidth = constraintWidth;
        this.constraintHeight = constraintHeight;
        if (forRelayout) {
            Dimension size = new Dimension();
            for (Gadget child : children) {
                getSizeConstraints(child, size);
                child.layout(size.width, size.height, true);
            }
        }

        int left = style.paddingLeft, top = style.paddingTop;
        int n = children.length;
        if (n == 0) {
            Dimension size = Box.getEmptyContentSize(this, style);
            width = left + size.width + style.paddingRight;
            height = top + size.height + style.paddingBottom;
            firstBaseLine = top + getFontMetrics(style.fontSpec.font).getAscent();
            return;
        }

        boolean flow = hasText(model);
        int y = top, maxWidth = 0;
        firstBaseLine = -1;
        for (int i = 0, j; i < n; i = j) {
            // The line is children i to j-1.
            j = i + 1;
            if (flow && isInline(children[i])) {
                while (j < n && isInline(children[j])) {
                    ++j;
                }
            }

            int ascent = 0, descent = 0;
            for (int k = i; k < j; ++k) {
                Gadget child = children[k];
                Style s = ((Styled) child).getStyle();
                int baseLine = baseLineOf(child);
                ascent = Math.max(ascent, s.marginTop + baseLine);
                descent = Math.max(descent, child.height - baseLine + s.marginBottom);
            }

            int x = left;
            for (int k = i; k < j; ++k) {
                Gadget child = children[k];
                Style s = ((Styled) child).getStyle();
                child.x = x + s.marginLeft;
                child.y = y + ascent - baseLineOf(child);
                x = child.x + child.width + s.marginRight;
            }

            if (firstBaseLine < 0) {
                firstBaseLine = y + ascent;
            }
            y += ascent + descent;
            maxWidth = Math.max(maxWidth, x - left);
        }

        width = left + maxWidth + style.paddingRight;
        height = y + style.paddingBottom;
    }

    private static boolean isInline(Gadget gadget) {
        return !(gadget instanceof StyledElementViewPart)
            || ((StyledElementViewPart) gadget).getStyledElementView().isInlineDisplay();
    }

    /**
     * Returns the first baseline of gadget, its bottom when it has none.
     */
    private static int baseLineOf(Gadget gadget) {
        int baseLine = -1;
        if (gadget instanceof TextLines) {
            baseLine = ((TextLines) gadget).getFirstBaseLine();
        }
        return baseLine < 0 || baseLine > gadget.height ? gadget.height : baseLine;
    }

    public void paintRelayout(Gadget child, int oldChildWidth, int oldChildHeight, Side side,
                              int offset) {
        int oldWidth = width, oldHeight = height;
        relayout(false);
        if (width == oldWidth && height == oldHeight) {
            repaint(0, 0, width, height, true);
        } else if (parent != null) {
            parent.paintRelayout(this, oldWidth, oldHeight, Side.NONE, -1);
        }
    }

    /**
     * A child is given what this view was given, less the paddings.
     */
    public void getSizeConstraints(Gadget child, Dimension size) {
        size.width = Math.max(1, constraintWidth - style.paddingLeft - style.paddingRight);
        size.height = Math.max(1, constraintHeight - style.paddingTop - style.paddingBottom);
    }

    public void paint(Graphics g) {
        if (style.backgroundColor != null) {
            g.setColor(style.backgroundColor);
            g.fillRect(0, 0, width, height);
        }
        if (children.length == 0) {
            g.translate(style.paddingLeft, style.paddingTop);
            Box.drawEmptyContent(g, style,
                                 width - style.paddingLeft - style.paddingRight,
                                 height - style.paddingTop - style.paddingBottom);
            g.translate(-style.paddingLeft, -style.paddingTop);
        } else {
            super.paint(g);
        }
    }
}
