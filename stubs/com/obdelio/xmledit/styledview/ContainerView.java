// Stands in for the host editor's API: a view whose gadget holds its children's gadgets.
package com.obdelio.xmledit.styledview;

import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.view.NodeView;

/**
 * A view whose gadget contains the gadgets of the views of its descendants (down through group
 * views). Neither method lays out again: the caller does.
 */
public interface ContainerView {
    /**
     * Inserts the gadgets of childView at their place. Returns the container that changed, or
     * null when nothing was inserted.
     */
    Gadget addChildViewGadgets(NodeView childView, int slot);

    /**
     * Removes the gadgets of childView. Returns the container that changed.
     */
    Gadget removeChildViewGadgets(NodeView childView, int slot);
}
