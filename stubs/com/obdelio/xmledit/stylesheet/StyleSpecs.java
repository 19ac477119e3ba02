// Stands in for the host editor's API: a source of style specifications.
package com.obdelio.xmledit.stylesheet;

import com.obdelio.xml.doc.Element;

/**
 * Fills in the style properties that apply to a node.
 */
public interface StyleSpecs {
    /**
     * Fills oneSpec[0] and returns 1, or returns 0 when nothing applies to element.
     */
    int findStyleSpec(Element element, StyleSpec[] oneSpec);
}
