// Stands in for the host editor's API: the view of an element.
package com.obdelio.xmledit.view;

import com.obdelio.xml.doc.Element;

/**
 * The view of an element.
 */
public interface ElementView extends NodeView {
    Element getElement();
}
