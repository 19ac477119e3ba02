// Stands in for the host editor's API: a list that gadgets are appended to.
package com.obdelio.xmledit.gadget;

/**
 * Receives the gadgets of a view, in order.
 */
public interface GadgetList {
    void appendGadget(Gadget gadget);
}
