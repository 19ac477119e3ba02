/*
 * Lays the children out as a row, then resizes the box and moves its content according to the
 * lspace, width, height and depth attributes. Each attribute is read as an optional sign, a
 * number, an optional percent sign and an optional unit or pseudo-unit. A sign adds the amount to
 * the row's current dimension or subtracts it, and no sign replaces the dimension. The parser
 * reads the row's width, baseLine and height, so all four values are worked out before those
 * fields change. The children are then moved right by the left space and down by the growth above
 * the baseline.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.styledview.StyledViewFactoryUtil;
import com.obdelio.xmledit.stylesheet.StyleValue;

import java.awt.FontMetrics;

class Mpadded extends Mrow
{
    /**
     * Sign +1 with an amount of 0, so a value that cannot be parsed leaves the dimension
     * unchanged.
     */
    private static int[] NO_PADDING = { 1, 0 };

    public Mpadded(
	Element element, Style style, EmbellishedOp op,
	StyledViewFactory factory)
    {
	super(element, style, op, factory);
    }

    protected void doLayoutContent(int axisOffset)
    {
	// The row layout gives the width, height and baseLine that the attributes refer to.
	super.doLayoutContent(axisOffset);

	// All four are computed before width, height and baseLine are reassigned, because parsing
	// reads those fields.
	int bboxWidth = bboxWidth();
	int bboxLSpace = bboxLspace();
	int bboxHeight = bboxHeight();
	int bboxDepth = bboxDepth();

	// Extra room above the baseline; with baseLine 10 and height "+5px", bboxHeight is 15 and the
	// children move down by 5.
	int dy = bboxHeight - baseLine;

	width = bboxLSpace + bboxWidth;
	height = bboxHeight + bboxDepth;
	baseLine = bboxHeight;
	// The axis keeps the same distance above the baseline that the caller passed in.
	axis = baseLine - axisOffset;

	if (bboxLSpace != 0 || dy != 0) {
	    for (int i = 0; i < children.length; ++i) {
		children[i].x += bboxLSpace;
		children[i].y += dy;
	    }
	}
    }

    private int bboxLspace()
    {
	String s = element.getAttribute(LSPACE);
	if (s != null && (s=s.trim()).length() != 0) {
	    // The lspace reference is 0, so an unsigned value sets the left space directly and a
	    // signed value adds to or subtracts from 0.
	    return applyPadding(s, 0);
	} else {
	    return 0;
	}
    }

    private int bboxWidth()
    {
	String s = element.getAttribute(WIDTH);
	if (s != null && (s=s.trim()).length() != 0) {
	    return applyPadding(s, width);
	} else {
	    return width;
	}
    }

    private int bboxHeight()
    {
	String s = element.getAttribute(HEIGHT);
	if (s != null && (s=s.trim()).length() != 0) {
	    return applyPadding(s, baseLine);
	} else {
	    return baseLine;
	}
    }

    private int bboxDepth()
    {
	String s = element.getAttribute(DEPTH);
	if (s != null && (s=s.trim()).length() != 0) {
	    return applyPadding(s, height - baseLine);
	} else {
	    return height - baseLine;
	}
    }

    private int applyPadding(String padding, int refSize)
    {
	int[] arg = parsePadding(padding, refSize);
	int size;

	// With refSize 40, "-10px" gives 30, "+10px" gives 50 and "10px" gives 10.
	switch (arg[0]) {
	case -1: size = refSize - arg[1]; break;
	case +1: size = refSize + arg[1]; break;
	default: size = arg[1]; break;
	}

	return size;
    }

    /**
     * Returns {sign, pixels}. refSize starts as the current dimension and is replaced by the pixel
     * size of any unit found, so "50%" with no unit on a width of 40 gives 20.
     */
    private int[] parsePadding(String padding, double refSize)
    {
	int sign;

	if (padding.startsWith("-")) {
	    sign = -1;
	    padding = padding.substring(1).trim();
	} else if (padding.startsWith("+")) {
	    sign = +1;
	    padding = padding.substring(1).trim();
	} else {
	    sign = 0;
	}

	// ---

	if (padding.endsWith("width")) {
	    refSize = this.width;
	    padding = padding.substring(0, padding.length()-5).trim();
	} else if (padding.endsWith("lspace")) {
	    refSize = 0.0;
	    padding = padding.substring(0, padding.length()-6).trim();
	} else if (padding.endsWith("height")) {
	    refSize = this.baseLine;
	    padding = padding.substring(0, padding.length()-6).trim();
	} else if (padding.endsWith("depth")) {
	    refSize = this.height - this.baseLine;
	    padding = padding.substring(0, padding.length()-5).trim();
	} else if (padding.endsWith("in")) {
	    refSize = lengthToPixels(1, StyleValue.Type.LENGTH_IN);
	    padding = padding.substring(0, padding.length()-2).trim();
	} else if (padding.endsWith("cm")) {
	    refSize = lengthToPixels(1, StyleValue.Type.LENGTH_CM);
	    padding = padding.substring(0, padding.length()-2).trim();
	} else if (padding.endsWith("mm")) {
	    refSize = lengthToPixels(1, StyleValue.Type.LENGTH_MM);
	    padding = padding.substring(0, padding.length()-2).trim();
	} else if (padding.endsWith("pt")) {
	    refSize = lengthToPixels(1, StyleValue.Type.LENGTH_PT);
	    padding = padding.substring(0, padding.length()-2).trim();
	} else if (padding.endsWith("pc")) {
	    refSize = lengthToPixels(1, StyleValue.Type.LENGTH_PC);
	    padding = padding.substring(0, padding.length()-2).trim();
	} else if (padding.endsWith("em")) {
	    refSize = lengthToPixels(1, StyleValue.Type.LENGTH_EM);
	    padding = padding.substring(0, padding.length()-2).trim();
	} else if (padding.endsWith("ex")) {
	    refSize = lengthToPixels(1, StyleValue.Type.LENGTH_EX);
	    padding = padding.substring(0, padding.length()-2).trim();
	} else if (padding.endsWith("px")) {
	    // Named spaces map the levels 1 to 7, thinnest to thickest, through MathUtil and then to
	    // pixels.
	    refSize = 1.0;
	    padding = padding.substring(0, padding.length()-2).trim();
	} else if (padding.endsWith("veryverythinmathspace")) {
	    refSize = namedSpaceToPixels((byte) 1);
	    padding = padding.substring(0,padding.length()-21).trim();
	} else if (padding.endsWith("verythinmathspace")) {
	    refSize = namedSpaceToPixels((byte) 2);
	    padding = padding.substring(0, padding.length()-17).trim();
	} else if (padding.endsWith("thinmathspace")) {
	    refSize = namedSpaceToPixels((byte) 3);
	    padding = padding.substring(0, padding.length()-13).trim();
	} else if (padding.endsWith("mediummathspace")) {
	    refSize = namedSpaceToPixels((byte) 4);
	    padding = padding.substring(0, padding.length()-15).trim();
	} else if (padding.endsWith("veryverythickmathspace")) {
	    refSize = namedSpaceToPixels((byte) 7);
	    padding = padding.substring(0, padding.length()-22).trim();
	} else if (padding.endsWith("verythickmathspace")) {
	    refSize = namedSpaceToPixels((byte) 6);
	    padding = padding.substring(0, padding.length()-18).trim();
	} else if (padding.endsWith("thickmathspace")) {
	    refSize = namedSpaceToPixels((byte) 5);
	    padding = padding.substring(0, padding.length()-14).trim();
	}

	boolean percent = false;

	// The percent sign comes before the unit, so "150% height" is read as 1.5 times the height.
	if (padding.endsWith("%")) {
	    percent = true;
	    padding = padding.substring(0, padding.length()-1).trim();
	}

	// ---

	double arg = -1.0;

	// A unit with no number counts as 1, so "+width" adds the full current width.
	if (padding.length() == 0) {
	    arg = 1.0;
	} else {
	    try {
		arg = Double.parseDouble(padding);
	    } catch (NumberFormatException e) {
	    }
	    // arg starts at -1, so a failed parse falls into this check, just like a negative number
	    // such as a second minus sign.
	    if (arg < 0.0) {
		return NO_PADDING;
	    }
	}

	if (percent) {
	    arg *= 0.01;
	}

	// The scaled amount is rounded to the nearest whole pixel.
	return new int[] { sign, (int)Math.rint(arg * refSize) };
    }

    private double namedSpaceToPixels(byte space)
    {
	Length padding = MathUtil.namedSpaceToLength(space, element);
	return lengthToPixels(padding.value, padding.unit);
    }

    private double lengthToPixels(double value, StyleValue.Type unit)
    {
	FontMetrics refFm = null;

	// Only em and ex depend on the font, so only they get font metrics; every other unit gets
	// null.
	switch (unit) {
	case LENGTH_EM:
	case LENGTH_EX:
	    refFm = getFontMetrics(style.fontSpec.font);
	    break;
	default:
	    break;
	}

	return StyledViewFactoryUtil.convertLengthToPixels(
	    unit, value, refFm);
    }
}
