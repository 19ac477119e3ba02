/*
 * Shows an mglyph element as one character from the style's font. The character code comes from
 * the index attribute, and the alt text is served as the tool tip. layout sizes the gadget from
 * the font metrics, and paint draws the character on the resulting baseline.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.gadget.PaintUtil;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledElementView;
import com.obdelio.xmledit.styledview.StyledViewFactory;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Element view for the <b>mglyph</b> element.
 */
class Mglyph extends MathGadget {
	private char[] chars; // always 1-char.
	
	private int baseLine;
	private int axis;
	
	private String alt;
	
	//
	// Construction
	//
	
	public Mglyph(Style style, StyledElementView view, 
	              StyledViewFactory factory) {
		super(style, view);
		
		Element element = view.getElement();
		// The attribute value is cast to char, so the code must fit in 16 bits.
		char c = (char) element.getIntAttribute(INDEX, 0, 0xFFFF, 63);
		
		chars = new char[1];
		chars[0] = c;
		
		alt = element.getTokenAttribute(ALT, "");
		// An empty alt is stored as null, and getToolTip returns that null.
		if (alt.length() == 0) {
			alt = null;
		}
	}
	
	//
	// Tool tips
	//
	
	public String getToolTip(int mx, int my) {
		return alt;
	}
	
	//
	// Layout
	//
	
	public void layout(int constraintWidth, int constraintHeight, boolean forRelayout) {
		FontMetrics fontMetrics = getFontMetrics(style.fontSpec.font);
		
		width = fontMetrics.charWidth(chars[0]);
		baseLine = fontMetrics.getAscent();
		height = baseLine + fontMetrics.getDescent();
		
		// The axis is a few pixels above the baseline.
		axis = baseLine - MathUtil.getAxisOffset(style.fontSpec.font, this);
		
		// In case some font is buggy...
		if (width <= 0) {
			width = 1;
		}
		if (height <= 0) {
			height = 1;
		}
	}
	
	//
	// Painting
	//
	
	public void paint(Graphics gr) {
		PaintUtil.configureTextRendering(gr);
		
		gr.setColor(style.color);
		gr.setFont(style.fontSpec.font);
		
		// Drawing at y = baseLine, the font ascent, puts the top of the character at the top of
		// the gadget.
		PaintUtil.drawChars(gr, gr.getFontMetrics(), chars, 0, 1, 0, baseLine);
	}
	
	//
	// Base lines and axis
	//
	
	public int getFirstBaseLine() {
		return baseLine;
	}
	
	public int getLastBaseLine() {
		return baseLine;
	}
	
	public int getAxis() {
		return axis;
	}
}
