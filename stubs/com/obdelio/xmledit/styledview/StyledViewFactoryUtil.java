// Stands in for the host editor's API: length conversion for styled views.
package com.obdelio.xmledit.styledview;

import com.obdelio.xmledit.stylesheet.StyleValue;

import java.awt.FontMetrics;

/**
 * Converts lengths to pixels at 72 pixels per inch (1pt is 1px). em is the size of the font of
 * fm and ex half of it; fm may be null for the other units.
 */
public final class StyledViewFactoryUtil {
    public static int lengthToPixels(StyleValue.Type unit, double value, FontMetrics fm) {
        return (int) Math.round(convertLengthToPixels(unit, value, fm));
    }

    public static double convertLengthToPixels(StyleValue.Type unit, double value,
                                               FontMetrics fm) {
        switch (unit) {
        case LENGTH_PX:
        case LENGTH_PT:
            return value;
        case LENGTH_PC:
            return value * 12.0;
        case LENGTH_IN:
            return value * 72.0;
        case LENGTH_CM:
            return value * 72.0 / 2.54;
        case LENGTH_MM:
            return value * 7.2 / 2.54;
        case LENGTH_EM:
            return value * fm.getFont().getSize2D();
        case LENGTH_EX:
            return value * fm.getFont().getSize2D() / 2.0;
        default:
            throw new IllegalArgumentException("not a length unit: " + unit);
        }
    }
}
