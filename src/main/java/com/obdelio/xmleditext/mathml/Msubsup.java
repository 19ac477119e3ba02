package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.styledview.StyledViewFactoryUtil;
import com.obdelio.xmledit.stylesheet.StyleValue;

import java.awt.FontMetrics;

/**
 * Element view for the <b>msubsup</b> element: base, subscript, then superscript.
 */
class Msubsup extends MsubsupBase {
    public Msubsup(Element element, Style style, EmbellishedOp op,
            StyledViewFactory factory) {
        super(true, true, element, style, op);
    }

    /**
     * Reads a subscriptshift or superscriptshift attribute (also inherited from mstyle).
     *
     * @return a minimum shift in pixels (&gt;0), a negated percentage of the computed shift
     * (&lt;0), or <code>def</code> when the attribute is absent, invalid or not positive.
     */
    static int getShift(Element element, Name attr, FontMetrics fm, int def) {
        // Also inherited from mstyle, as the method comment says.
        Length length = Mspace.parseLength(MathUtil.lookupAttribute(element, attr), element);
        if (length == null || length.value <= 0.0) {
            return def;
        }

        if (length.unit == StyleValue.Type.PERCENTAGE) {
            // A percentage is returned negated and at least 1, so 0.3% gives -1 rather than 0,
            // which would mean unset; 150% gives -150.
            return -Math.max(1, (int) Math.rint(length.value));
        }

        int shift = (int) Math.rint(StyledViewFactoryUtil.convertLengthToPixels(
                length.unit, length.value, fm));
        // A length that rounds to 0 pixels or less counts as absent.
        return (shift > 0) ? shift : def;
    }
}
