/*
 * Lays out an mspace element as an empty box. layout reads the width, height and depth attributes
 * from the element and converts them to pixels with the gadget's font metrics. height becomes the
 * baseline, and height plus depth the total height. paint only fills the box when a background
 * color is set.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledElementView;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.styledview.StyledViewFactoryUtil;
import com.obdelio.xmledit.stylesheet.StyleValue;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Gadget of the <b>mspace</b> element: a blank box sized by the width, height (above the
 * baseline) and depth (below it) attributes.
 */
class Mspace extends MathGadget {
    /**
     * Pixels from the top to the baseline, i.e. the height attribute. Set by layout.
     */
    private int baseLine;

    public Mspace(Style style, StyledElementView view, StyledViewFactory factory) {
        super(style, view);
    }

    /**
     * Parses a MathML length or named space; null if the value is absent, invalid or negative.
     */
    static Length parseLength(String value, Element context) {
        if (value == null) {
            return null;
        }
        value = value.trim();

        // A named space is resolved with the element as context, so a redefinition on an enclosing
        // mstyle or math applies.
        for (byte code = 1; code < MathUtil.NAMED_SPACES.length; ++code) {
            if (MathUtil.NAMED_SPACES[code].localPart.equals(value)) {
                return MathUtil.namedSpaceToLength(code, context);
            }
        }
        // A minimum of 0 rejects negative lengths, and the null default turns any rejected value
        // into null.
        return MathUtil.parseLength(value, 0.0, Double.NaN, null);
    }

    private int getPixels(Element element, Name attr,
            FontMetrics fm) {
        Length length = parseLength(element.getAttribute(attr), element);
        // A percentage has no base length here, so it counts as 0, the same as a missing or
        // invalid value.
        if (length == null || length.unit == StyleValue.Type.PERCENTAGE) {
            return 0;
        }
        // Math.rint rounds to the nearest pixel, ties to even, so 2.5 gives 2.
        return Math.max(0, (int) Math.rint(StyledViewFactoryUtil.convertLengthToPixels(
                length.unit, length.value, fm)));
    }

    /**
     * The constraints are ignored, because the box size depends only on the attributes.
     */
    public void layout(int constraintWidth, int constraintHeight,
            boolean forRelayout) {
        Element element = view.getElement();
        FontMetrics fm = getFontMetrics(style.fontSpec.font);

        width = getPixels(element, WIDTH, fm);
        baseLine = getPixels(element, HEIGHT, fm);
        // For example, height 10px and depth 4px give a baseline of 10 and a total height of 14.
        height = baseLine + getPixels(element, DEPTH, fm);
    }

    public void paint(Graphics g) {
        if (style.backgroundColor != null) {
            g.setColor(style.backgroundColor);
            g.fillRect(0, 0, width, height);
        }
    }

    // ------------------------------------------------------------------------
    // MathTextLines
    // ------------------------------------------------------------------------

    public int getFirstBaseLine() {
        return baseLine;
    }

    /**
     * A negative result means there is no axis.
     */
    public int getAxis() {
        // N/A.
        return -1;
    }
}
