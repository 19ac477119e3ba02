// Stands in for the host editor's API: the computed style of a view.
package com.obdelio.xmledit.styledgadget;

import java.awt.Color;
import java.util.Objects;

/**
 * Computed style: font, colors, margins and paddings (in pixels). A null backgroundColor means
 * transparent. Equal styles may be shared, so a shared style must not be modified: copy it.
 */
public class Style {
    public FontSpec fontSpec;
    public Color color = Color.black;
    public Color backgroundColor;
    public int marginLeft, marginRight, marginTop, marginBottom;
    public int paddingLeft, paddingRight, paddingTop, paddingBottom;

    public Style copy() {
        Style copy = new Style();
        copy.fontSpec = fontSpec;
        copy.color = color;
        copy.backgroundColor = backgroundColor;
        copy.marginLeft = marginLeft;
        copy.marginRight = marginRight;
        copy.marginTop = marginTop;
        copy.marginBottom = marginBottom;
        copy.paddingLeft = paddingLeft;
        copy.paddingRight = paddingRight;
        copy.paddingTop = paddingTop;
        copy.paddingBottom = paddingBottom;
        return copy;
    }

    public boolean equals(Object other) {
        if (!(other instanceof Style)) {
            return false;
        }
        Style s = (Style) other;
        return fontSpec == s.fontSpec &&
            Objects.equals(color, s.color) &&
            Objects.equals(backgroundColor, s.backgroundColor) &&
            marginLeft == s.marginLeft && marginRight == s.marginRight &&
            marginTop == s.marginTop && marginBottom == s.marginBottom &&
            paddingLeft == s.paddingLeft && paddingRight == s.paddingRight &&
            paddingTop == s.paddingTop && paddingBottom == s.paddingBottom;
    }

    public int hashCode() {
        return Objects.hash(fontSpec, color, backgroundColor,
                            marginLeft, marginRight, marginTop, marginBottom,
                            paddingLeft, paddingRight, paddingTop, paddingBottom);
    }
}
