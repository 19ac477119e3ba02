/*
 * Shows an mlabeledtr element exactly like an Mtr row, passing every constructor argument through
 * unchanged.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;

/**
 * Element view for the <b>mlabeledtr</b> element.
 */
class Mlabeledtr extends Mtr {
	public Mlabeledtr(Element element, Style style, StyledViewFactory factory) {
		super(element, style, factory);
	}
}
