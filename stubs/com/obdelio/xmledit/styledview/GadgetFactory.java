// Stands in for the host editor's API: makes the gadget of a leaf element view.
package com.obdelio.xmledit.styledview;

import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.stylesheet.StyleValue;

/**
 * Registered for a namespace, makes the single gadget showing an element that has no element
 * view of its own.
 */
public interface GadgetFactory {
    /**
     * Returns the gadget playing role in view, or null when the factory has none for the element.
     * backgroundColors is null in this stand-in.
     */
    Gadget createGadget(StyledElementView view, StyledElementViewPart.Role role, Style style,
                        StyleValue[] backgroundColors, StyledViewFactory factory);
}
