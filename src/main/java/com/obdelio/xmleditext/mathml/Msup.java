package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;

/**
 * Element view for the <b>msup</b> element: base, then superscript.
 */
class Msup extends MsubsupBase {
    /**
     * Superscript only, so a second script child is moved out of sight by the layout.
     */
    public Msup(Element element, Style style, EmbellishedOp op,
            StyledViewFactory factory) {
        super(false, true, element, style, op);
    }
}
