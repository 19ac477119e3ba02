// Stands in for the host editor's API: an element view that makes its text children's views.
package com.obdelio.xmledit.styledview;

import com.obdelio.xml.doc.TextNode;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.view.TextNodeView;

/**
 * An element view that makes the views of its text children.
 */
public interface TextNodeViewFactory {
    /**
     * Returns the view of textNode, style being the element view's, or null for none.
     */
    TextNodeView createTextNodeView(TextNode textNode, Style style, StyledViewFactory factory);
}
