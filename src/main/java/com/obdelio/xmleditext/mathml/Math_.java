package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledView;
import com.obdelio.xmledit.styledview.StyledViewFactory;

/**
 * Element view for the <b>math</b> element: its children are laid out as a row, displayed as a
 * block when the display attribute is "block" and inline otherwise.
 */
class Math_ extends Mrow {
    private final boolean inlineDisplay;

    public Math_(Element element, Style style, StyledViewFactory viewFactory) {
        super(element, style, null, viewFactory);

        String value = element.getAttribute(DISPLAY);
        // Only "block" after trimming gives a block; absent values and anything else, including
        // "Block", give inline.
        inlineDisplay = (value == null || !"block".equals(value.trim()));
    }

    public StyledView.Display getDisplay() {
        // Inline math is an inline block inside the surrounding text.
        return inlineDisplay ? StyledView.Display.INLINE_BLOCK
            : StyledView.Display.BLOCK;
    }

    public boolean isInlineDisplay() {
        return inlineDisplay;
    }
}
