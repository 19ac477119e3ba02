/*
 * Munderover with only the under script: isSub is true and isSup false, so child 1 is the under
 * script.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;

class Munder extends Munderover
{
    public Munder(Element element, Style style,
                  EmbellishedOp op, StyledViewFactory viewFactory)
    {
        super(true, false, element, style, op, viewFactory);
    }
}
