/*
 * Draws a maligngroup marker: a small fixed box with two vertical lines and a horizontal line at
 * the baseline. It is sized once at construction, from a shared minimum size and the font metrics.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.guiutil.AWTUtil;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledElementView;
import com.obdelio.xmledit.styledview.StyledViewFactory;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

class Maligngroup extends MathGadget {

    public Maligngroup(Style style, StyledElementView parent, StyledViewFactory factory) {
	super(style, parent);

	// getMinSize must run before SIZE is read below, because it lazily sets SIZE, the stroke and
	// the half line thickness.
	width = getMinSize();

	FontMetrics fm = getFontMetrics(style.fontSpec.font);
	// The box reaches at least SIZE above and below the baseline, so its height is at least twice
	// SIZE.
	baseLine = Math.max(SIZE, fm.getAscent());
	depth = Math.max(SIZE, fm.getDescent());
	height = baseLine+depth;
    }

    public static int getMinSize() {
	// A SIZE of 0 marks the shared statics as not yet computed.
	if (SIZE == 0) {
	    SIZE = AWTUtil.px(4);
	    SOLID_STROKE = new BasicStroke(AWTUtil.px(1.0F));
	    
	    HALF_LINE_THICKNESS = (int)Math.ceil(AWTUtil.px(1.)/2.);
	}

	return SIZE;
    }

    /**
     * The size is fixed in the constructor, so layout has nothing to do.
     */
    public void layout(int constraintWidth, int constraintHeight, boolean forRelayout) {
    }

    public void paint(Graphics g) {
	Graphics2D g2 = (Graphics2D)g;

	Stroke savedStroke = g2.getStroke();
	g2.setStroke(SOLID_STROKE);
	g2.setColor(style.color);

	// Insetting by half the line thickness keeps the full stroke width inside the box.
	int left = HALF_LINE_THICKNESS;
	int right = width - HALF_LINE_THICKNESS - 1;
	int bottom = height - 1;

	g2.drawLine(left, 0, left, bottom); // left vertical
	g2.drawLine(right, 0, right, bottom); // right vertical

	g2.drawLine(left, baseLine, right, baseLine); // horizontal

	g2.setStroke(savedStroke);
    }

    // ---------------------------------------------------------------

    public int getFirstBaseLine() { return baseLine; }

    public int getLastBaseLine() { return baseLine; }

    public int getAxis() { return -1; }

    // ---------------------------------------------------------------

    private int baseLine;
    private int depth;

    private static int SIZE = 0;
    private static Stroke SOLID_STROKE = null;

    private static int HALF_LINE_THICKNESS;
}
