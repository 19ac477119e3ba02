// Stands in for the host editor's API: a view without a gadget of its own.
package com.obdelio.xmledit.styledview;

import com.obdelio.xmledit.gadget.GadgetList;

/**
 * A view that has no gadget of its own: its start label gadgets, then its children's gadgets go
 * into the container of its nearest ancestor container view.
 */
public interface GroupView {
    void getStartLabelGadgets(GadgetList list);
}
