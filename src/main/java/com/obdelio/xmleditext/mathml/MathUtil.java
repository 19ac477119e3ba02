package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.stylesheet.StyleValue;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;

/**
 * Attribute lookup and parsing helpers shared by the MathML views.
 */
final class MathUtil implements Constants {
    /**
     * Math axis height above the baseline, in pixels: half the height of an 'x'.
     */
    public static int getAxisOffset(Font font, Gadget gadget) {
        FontMetrics fm = gadget.getFontMetrics(font);
        Font f = fm.getFont();
        Rectangle2D r = f.createGlyphVector(fm.getFontRenderContext(), "x").getVisualBounds();
        // Visual bounds lie above the baseline at a negative y, so -getY() is the x-height. An 'x'
        // 10px tall gives an axis of 5.
        int axis = (int) Math.round(-r.getY() / 2);
        // For tiny or glyphless fonts the rounded axis can be 0. A quarter of the ascent is used
        // instead, at least 1: an ascent of 3 gives 1.
        return (axis > 0) ? axis : Math.max(1, fm.getAscent() / 4);
    }

    // -----------------------------------------------------------------------
    // Attribute lookup
    // -----------------------------------------------------------------------

    /**
     * Returns the attribute of element or, if absent, the one of the nearest enclosing mstyle or
     * math element having it (MathML 2 inheritance). The search stops at math. Null if none.
     */
    public static String lookupAttribute(Element element, Name name) {
        String value = element.getAttribute(name);
        // On math itself an absent value is final; nothing above math is searched.
        if (value != null || element.getName() == MATH) {
            return value;
        }

        // Only mstyle and math ancestors count. Other ancestors are skipped even if they carry the
        // attribute.
        for (Element e = element.getParentElement(); e != null; e = e.getParentElement()) {
            Name n = e.getName();
            if (n == MSTYLE || n == MATH) {
                value = e.getAttribute(name);
                // The first math ancestor ends the search even when it lacks the attribute.
                if (value != null || n == MATH) {
                    return value;
                }
            }
        }
        // Reached only when element has no math ancestor.
        return null;
    }

    /**
     * Like lookupAttribute, with whitespace trimmed and collapsed. Returns def if absent.
     */
    public static String lookupTokenAttribute(Element element, Name name, String def) {
        String value = lookupAttribute(element, name);
        if (value == null) {
            return def;
        }
        // For example, " a \n  b " gives "a b".
        return value.trim().replaceAll("[ \t\r\n]+", " ");
    }

    /**
     * Returns def if the attribute is absent, not an integer or outside [min, max].
     */
    public static int lookupIntAttribute(Element element, Name name, int min, int max, int def) {
        String value = lookupAttribute(element, name);
        if (value != null) {
            try {
                int i = Integer.parseInt(value.trim());
                if (i >= min && i <= max) {
                    return i;
                }
            } catch (NumberFormatException e) {
            }
        }
        return def;
    }

    public static boolean lookupBooleanAttribute(Element element, Name name, boolean def) {
        return parseBoolean(lookupAttribute(element, name), def);
    }

    // -----------------------------------------------------------------------
    // Parsing (each returns def for null or invalid input)
    // -----------------------------------------------------------------------

    public static boolean parseBoolean(String s, boolean def) {
        if (s != null) {
            s = s.trim();
            // Case-sensitive after trimming: "True" gives def.
            if ("true".equals(s)) {
                return true;
            } else if ("false".equals(s)) {
                return false;
            }
        }
        return def;
    }

    /**
     * Accepts a finite number in [min, max].
     */
    public static double parseDouble(String s, double min, double max, double def) {
        if (s != null) {
            try {
                double d = Double.parseDouble(s.trim());
                // Double.parseDouble accepts "NaN" and "Infinity", hence these checks.
                if (!Double.isNaN(d) && !Double.isInfinite(d) && d >= min && d <= max) {
                    return d;
                }
            } catch (NumberFormatException e) {
            }
        }
        return def;
    }

    /**
     * Parses a length (see Length.parse) or a named space (a fixed number of 18ths of an em).
     * The value must be at least minValue. Unless factorMax is NaN, a percentage is accepted
     * only up to factorMax*100%.
     */
    public static Length parseLength(String s, double minValue, double factorMax, Length def) {
        if (s == null) {
            return def;
        }
        s = s.trim();

        // Starts at 1 because index 0 is null. Here a named space always gives code/18em, with no
        // mstyle redefinition: "thickmathspace" gives 5/18em.
        for (int i = 1; i < NAMED_SPACES.length; ++i) {
            if (NAMED_SPACES[i].localPart.equals(s)) {
                return new Length(i / 18.0, StyleValue.Type.LENGTH_EM);
            }
        }

        Length length;
        try {
            length = Length.parse(s);
        } catch (NumberFormatException e) {
            return def;
        }

        if (Double.isNaN(length.value) || Double.isInfinite(length.value) ||
            length.value < minValue) {
            return def;
        }
        // A NaN factorMax means no limit on percentages. With factorMax 2, "200%" is accepted and
        // "250%" gives def.
        if (!Double.isNaN(factorMax) && length.unit == StyleValue.Type.PERCENTAGE &&
            length.value / 100.0 > factorMax) {
            return def;
        }
        return length;
    }

    /**
     * Accepts the 16 HTML color names (any case), #rgb and #rrggbb.
     */
    public static Color parseColor(String s, Color def) {
        if (s == null) {
            return def;
        }
        s = s.trim();

        if (s.startsWith("#")) {
            String hex = s.substring(1);
            if (hex.length() == 3) {
                // "#abc" becomes "aabbcc".
                hex = new StringBuilder().append(hex.charAt(0)).append(hex.charAt(0))
                    .append(hex.charAt(1)).append(hex.charAt(1))
                    .append(hex.charAt(2)).append(hex.charAt(2)).toString();
            }
            if (hex.length() == 6) {
                try {
                    return new Color(Integer.parseInt(hex, 16));
                } catch (NumberFormatException e) {
                }
            }
            return def;
        }

        // COLOR_NAMES and COLOR_VALUES are parallel: the name at index i has the value at index i.
        for (int i = 0; i < COLOR_NAMES.length; ++i) {
            if (COLOR_NAMES[i].equalsIgnoreCase(s)) {
                return new Color(COLOR_VALUES[i]);
            }
        }
        return def;
    }

    /**
     * "prefix", "infix" and "postfix" give 0, 1 and 2.
     */
    public static byte parseForm(String s, byte def) {
        if (s != null) {
            s = s.trim();
            // Each index is the form code, so the order of FORMS fixes the codes.
            for (byte i = 0; i < FORMS.length; ++i) {
                if (FORMS[i].equals(s)) {
                    return i;
                }
            }
        }
        return def;
    }

    public static String formatForm(byte form) {
        // Codes outside 0..2 give null.
        return (form >= 0 && form < FORMS.length) ? FORMS[form] : null;
    }

    // -----------------------------------------------------------------------
    // Named spaces and fonts
    // -----------------------------------------------------------------------

    /**
     * Code 0 is 0em; codes 1 to 7 are veryverythinmathspace to veryverythickmathspace, i.e.
     * code/18 em unless an enclosing mstyle redefines that named space.
     */
    public static Length namedSpaceToLength(byte code, Element context) {
        // Code 0, negative codes and codes of 8 or more give 0em.
        if (code <= 0 || code >= NAMED_SPACES.length) {
            return new Length(0.0, StyleValue.Type.LENGTH_EM);
        }

        Length def = new Length(code / 18.0, StyleValue.Type.LENGTH_EM);
        if (context == null) {
            return def;
        }
        // An attribute named after the space (for example thinmathspace) on context or an
        // enclosing mstyle/math overrides the default. An absent, invalid or negative value keeps
        // code/18em.
        return parseLength(lookupAttribute(context, NAMED_SPACES[code]), 0.0, Double.NaN, def);
    }

    /**
     * Maps a mathvariant-like or CSS generic family name to the matching "MathML ..." family
     * alias; any other name is returned unchanged.
     */
    public static String toMathMLFontFamily(String family) {
        // Matching ignores case and surrounding blanks, so "Serif" gives "MathML normal".
        // Unmatched names are returned as given, untrimmed.
        String f = family.trim().toLowerCase();
        if ("serif".equals(f) || "normal".equals(f)) {
            return "MathML normal";
        } else if ("sans-serif".equals(f) || "monospace".equals(f) ||
                   "fraktur".equals(f) || "script".equals(f) || "double-struck".equals(f)) {
            // For example, "Fraktur" gives "MathML fraktur".
            return "MathML " + f;
        }
        return family;
    }

    // -----------------------------------------------------------------------

    /** Indexed by named-space code; index 0 is unused. */
    static final Name[] NAMED_SPACES = {
        null,
        Name.get(Namespace.NONE, "veryverythinmathspace"),
        Name.get(Namespace.NONE, "verythinmathspace"),
        Name.get(Namespace.NONE, "thinmathspace"),
        Name.get(Namespace.NONE, "mediummathspace"),
        Name.get(Namespace.NONE, "thickmathspace"),
        Name.get(Namespace.NONE, "verythickmathspace"),
        Name.get(Namespace.NONE, "veryverythickmathspace"),
    };

    /**
     * The order defines the codes of parseForm and formatForm.
     */
    private static final String[] FORMS = { "prefix", "infix", "postfix" };

    private static final String[] COLOR_NAMES = {
        "black", "silver", "gray", "white", "maroon", "red", "purple", "fuchsia",
        "green", "lime", "olive", "yellow", "navy", "blue", "teal", "aqua"
    };

    private static final int[] COLOR_VALUES = {
        0x000000, 0xC0C0C0, 0x808080, 0xFFFFFF, 0x800000, 0xFF0000, 0x800080, 0xFF00FF,
        0x008000, 0x00FF00, 0x808000, 0xFFFF00, 0x000080, 0x0000FF, 0x008080, 0x00FFFF
    };
}
