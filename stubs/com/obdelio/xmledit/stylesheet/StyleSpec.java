// Stands in for the host editor's API: the style properties specified for a node.
package com.obdelio.xmledit.stylesheet;

import com.obdelio.xmledit.styledgadget.FontSpec;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactoryUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

/**
 * A null field is not specified. hideTags is YES when the element's tags are not shown.
 */
public class StyleSpec {
    public StyleValue hideTags;
    public StyleValue backgroundColor;
    public StyleValue marginLeft, marginRight;
    public StyleValue color;
    public StyleValue fontFamily, fontStyle, fontWeight, fontSize;

    /**
     * Writes the specified properties onto style, a copy of parentStyle. Relative font sizes are
     * taken from the parent's font, em and ex margins from the resulting font as measurer
     * measures it.
     */
    public void applyTo(Style style, Style parentStyle, Component measurer) {
        if (color != null) {
            style.color = color.color;
        }
        if (backgroundColor != null) {
            style.backgroundColor = backgroundColor.type == StyleValue.Type.COLOR
                ? backgroundColor.color : null;
        }

        if (fontFamily != null || fontStyle != null || fontWeight != null || fontSize != null) {
            FontSpec parent = parentStyle.fontSpec;
            String family = parent == null ? "serif" : parent.family;
            int bits = parent == null ? Font.PLAIN : parent.style;
            int size = parent == null ? 12 : parent.size;

            if (fontFamily != null) {
                family = fontFamily.string;
            }
            if (fontStyle != null) {
                bits = fontStyle.keyword == StyleValue.Keyword.ITALIC
                    ? bits | Font.ITALIC : bits & ~Font.ITALIC;
            }
            if (fontWeight != null) {
                bits = fontWeight.keyword == StyleValue.Keyword.BOLD
                    ? bits | Font.BOLD : bits & ~Font.BOLD;
            }
            if (fontSize != null) {
                size = (int) Math.max(1, Math.round(fontSize(size)));
            }
            style.fontSpec = FontSpec.get(family, bits, size);
        }

        if (marginLeft != null || marginRight != null) {
            FontMetrics fm = measurer.getFontMetrics(style.fontSpec.font);
            if (marginLeft != null) {
                style.marginLeft = toPixels(marginLeft, fm);
            }
            if (marginRight != null) {
                style.marginRight = toPixels(marginRight, fm);
            }
        }
    }

    private double fontSize(int parentSize) {
        switch (fontSize.type) {
        case PERCENTAGE:
            return parentSize * fontSize.number / 100.0;
        case LENGTH_EM:
            return parentSize * fontSize.number;
        case LENGTH_EX:
            return parentSize * fontSize.number / 2.0;
        case IDENTIFIER:
            switch (fontSize.keyword) {
            case SMALL: return 10;
            case LARGE: return 14;
            default: return 12;
            }
        default:
            return StyledViewFactoryUtil.convertLengthToPixels(
                fontSize.type, fontSize.number, null);
        }
    }

    private static int toPixels(StyleValue value, FontMetrics fm) {
        if (value.type == StyleValue.Type.PERCENTAGE) {
            return (int) Math.round(fm.getFont().getSize2D() * value.number / 100.0);
        }
        return StyledViewFactoryUtil.lengthToPixels(value.type, value.number, fm);
    }
}
