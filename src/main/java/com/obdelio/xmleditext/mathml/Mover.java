/*
 * Over-script layout whose behavior all comes from Munderover, which is built here with the flags
 * false and true.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;

class Mover extends Munderover
{
    public Mover(
	Element element, Style style, EmbellishedOp op,
	StyledViewFactory factory)
    {
	super(false, true, element, style, op, factory);
    }
}
