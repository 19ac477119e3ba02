/*
 * Block group view over the element and its style that reports the TABLE_ROW display and no tool
 * tip; everything else comes from BlockGroupView.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.BlockGroupView;
import com.obdelio.xmledit.styledview.StyledView;
import com.obdelio.xmledit.styledview.StyledViewFactory;

class Mtr extends BlockGroupView
{
    public Mtr(Element element, Style style,
               StyledViewFactory viewFactory)
    {
        super(element, style);
    }

    public StyledView.Display getDisplay()
    {
        return StyledView.Display.TABLE_ROW;
    }

    public String getViewToolTip()
    {
        return null;
    }
}
