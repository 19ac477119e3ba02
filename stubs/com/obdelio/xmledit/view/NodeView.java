// Stands in for the host editor's API: the view of a document node.
package com.obdelio.xmledit.view;

import com.obdelio.xml.doc.Node;
import com.obdelio.xmledit.gadget.GadgetList;

/**
 * The view of a node, kept in the node under the document view's listener slot. It shows the
 * node with gadgets.
 */
public interface NodeView {
    Node getModel();

    /**
     * Appends to list, in order, the gadgets showing the node that go into the container of the
     * parent view. slot is the document view's listener slot.
     */
    void getGadgets(GadgetList list, int slot);
}
