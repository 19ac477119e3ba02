// Stands in for the host editor's API: the view of a text node.
package com.obdelio.xmledit.view;

import com.obdelio.xmledit.gadget.GadgetList;

/**
 * The view of a text node. The document view tells it of each change made to the text.
 */
public interface TextNodeView extends NodeView {
    /**
     * Appends to list the gadgets showing the text (TextNodeViewText gadgets).
     */
    void getTextGadgets(GadgetList list, int slot);

    /**
     * c was inserted at offset.
     */
    void charInserted(char c, int offset);

    /**
     * c was deleted at offset.
     */
    void charDeleted(char c, int offset);
}
