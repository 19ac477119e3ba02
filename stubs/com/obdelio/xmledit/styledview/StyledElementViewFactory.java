// Stands in for the host editor's API: makes the views of the elements of a namespace.
package com.obdelio.xmledit.styledview;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.stylesheet.StyleValue;

/**
 * Registered for a namespace, makes the views of its elements.
 */
public interface StyledElementViewFactory {
    /**
     * Returns the view of element, whose style is already computed, or null for the default one.
     * backgroundColors is null in this stand-in.
     */
    StyledElementView createStyledElementView(Element element, Style style,
                                              StyleValue[] backgroundColors,
                                              StyledViewFactory factory);
}
