/*
 * Holds a numeric value with a StyleValue.Type unit, parsing text by its unit suffix and printing
 * it back with the same suffix.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xmledit.stylesheet.StyleValue;

final class Length {

    /**
     * Strips the first matching suffix in UNIT_SPECS and takes the unit at the same index in
     * UNITS, reading text with no suffix as pixels. E.g. "2.5em" gives 2.5 in LENGTH_EM and "12"
     * gives 12 px, while a non-numeric remainder throws NumberFormatException.
     */
    public static Length parse(String value) throws NumberFormatException {
 	StyleValue.Type unit = StyleValue.Type.LENGTH_PX;

 	for (int i = 0; i < UNIT_SPECS.length; ++i) {
 	    String s = UNIT_SPECS[i];

 	    if (value.endsWith(s)) {
 		value = value.substring(0, value.length() - s.length());
 		unit = UNITS[i];
 		break;
 	    }
 	}

 	return new Length(Double.parseDouble(value), unit);
    }

    public Length() {
	this(0., StyleValue.Type.LENGTH_PX);
    }

    public Length(double value, StyleValue.Type unit) {
	this.value = value;
	this.unit = unit;
    }

    public String toString() {
	StringBuilder buffer = new StringBuilder();

	buffer.append(value);

	String u;
	switch (unit) {
	case PERCENTAGE: u = "%"; break;

	case LENGTH_IN: u = "in"; break;
	case LENGTH_CM: u = "cm"; break;
	case LENGTH_MM: u = "mm"; break;
	case LENGTH_PT: u = "pt"; break;
	case LENGTH_PC: u = "pc"; break;

	case LENGTH_EM: u = "em"; break;
	case LENGTH_EX: u = "ex"; break;
	case LENGTH_PX: u = "px"; break;

	// Units outside the parseable set print as "??".
	default:        u = "??"; break;
	}
	buffer.append(u);

	return buffer.toString();
    }

    public double value;
    public StyleValue.Type unit;

    /**
     * Parallel to UNIT_SPECS, so entries at the same index must describe the same unit.
     */
    private static final StyleValue.Type UNITS[] = {
	StyleValue.Type.PERCENTAGE,
	StyleValue.Type.LENGTH_IN,
	StyleValue.Type.LENGTH_CM,
	StyleValue.Type.LENGTH_MM,
	StyleValue.Type.LENGTH_PT,
	StyleValue.Type.LENGTH_PC,
	StyleValue.Type.LENGTH_EM,
	StyleValue.Type.LENGTH_EX,
	StyleValue.Type.LENGTH_PX,
    };

    private final static String UNIT_SPECS[] = {
	"%",
	"in",
	"cm",
	"mm",
	"pt",
	"pc",
	"em",
	"ex",
	"px",
    };
}
