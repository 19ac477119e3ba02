package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;

/**
 * Element view for the <b>msub</b> element: base, then subscript.
 */
class Msub extends MsubsupBase {
    /**
     * Subscript only, so a second script child is moved out of sight by the layout.
     */
    public Msub(Element element, Style style, EmbellishedOp op,
            StyledViewFactory factory) {
        super(true, false, element, style, op);
    }
}
