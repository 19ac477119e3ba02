// Stands in for the host editor's API: the view of an element shown by a single custom gadget.
package com.obdelio.xmledit.styledview;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.gadget.GadgetList;
import com.obdelio.xmledit.styledgadget.Style;

/**
 * The view of an element shown by the one gadget a GadgetFactory made for it (role CUSTOM_VIEW).
 * The element's children get no views.
 */
public class GadgetView implements StyledElementView {
    private final Element element;
    private final Style style;
    private Gadget gadget;

    public GadgetView(Element element, Style style) {
        this.element = element;
        this.style = style;
    }

    /**
     * Asks factory for the gadget of this view; returns false when it has none.
     */
    boolean createGadget(GadgetFactory factory, StyledViewFactory viewFactory) {
        gadget = factory.createGadget(this, StyledElementViewPart.Role.CUSTOM_VIEW, style, null,
                                      viewFactory);
        return gadget != null;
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

    public void getGadgets(GadgetList list, int slot) {
        list.appendGadget(gadget);
    }

    public boolean isInlineDisplay() {
        return true;
    }

    public String getViewToolTip() {
        return null;
    }
}
