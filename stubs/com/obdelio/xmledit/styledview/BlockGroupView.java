// Stands in for the host editor's API: a block view without a gadget of its own.
package com.obdelio.xmledit.styledview;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xmledit.gadget.GadgetList;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.view.NodeView;

/**
 * A group view displayed as a block (a table row, for example): its children's gadgets go into
 * the container of its nearest ancestor container view.
 */
public class BlockGroupView implements StyledElementView, GroupView {
    private final Element element;
    private final Style style;

    public BlockGroupView(Element element, Style style) {
        this.element = element;
        this.style = style;
    }

    public Element getElement() {
        return element;
    }

    public Node getModel() {
        return element;
    }

    public Style getStyle() {
        return style;
    }

    /**
     * Appends the gadgets of the children's views, in order.
     */
    public void getGadgets(GadgetList list, int slot) {
        getStartLabelGadgets(list);
        for (Node child = element.getFirstChild(); child != null;
             child = child.getNextSibling()) {
            Object view = child.getDocumentListenerData(slot);
            if (view instanceof NodeView) {
                ((NodeView) view).getGadgets(list, slot);
            }
        }
    }

    /**
     * The stand-in never shows tags, so a group has no start label: nothing is appended.
     */
    public void getStartLabelGadgets(GadgetList list) {
    }

    public boolean isInlineDisplay() {
        return false;
    }

    public String getViewToolTip() {
        return null;
    }
}
