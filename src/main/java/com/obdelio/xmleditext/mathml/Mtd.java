/*
 * Wraps the element and its style in a MathElementView and adds no behavior of its own.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;

class Mtd extends MathElementView
{
    public Mtd(Element element, Style style,
               StyledViewFactory viewFactory)
    {
        super(element, style);
    }
}
