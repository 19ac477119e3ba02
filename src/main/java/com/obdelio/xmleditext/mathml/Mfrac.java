/*
 * Lays out and paints an mfrac element: the first child is the numerator and the second the
 * denominator. They are stacked around a horizontal rule, or placed side by side with a slanted
 * line when bevelled. The constructor reads the line thickness, the alignments and the bevelled
 * flag. layoutContent uses these to place the children and set width, height and axis.
 * paintContent recomputes the same bevel overlap to draw the line. As a StretchyOp, the view
 * forwards a stretch request to its first child, and only when that child stretches in the same
 * directions as this view's flags.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.guiutil.AWTUtil;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.styledview.StyledViewFactoryUtil;
import com.obdelio.xmledit.stylesheet.StyleValue;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Element view for the <b>mfrac</b> element.
 */
class Mfrac extends MathElementView implements StretchyOp {
	/**
	 * Copied from the embellished operator, or zero without one; read only by the StretchyOp
	 * methods.
	 */
	private short flags;
	
	/**
	 * Rule thickness in pixels; 0 means no line is painted.
	 */
	private int linethickness;
	
	private byte numalign;
	
	private byte denomalign;
	
	private boolean bevelled;
	
	//
	// Construction
	//
	
	private static final byte ALIGN_LEFT  = 0;
	private static final byte ALIGN_CENTER = 1;
	private static final byte ALIGN_RIGHT = 2;
	
	/**
	 * LINE_PADDING is the pixel gap above and below the rule. Child heights are divided by
	 * OVERLAP_FACTOR to get the bevelled overlap.
	 */
	private static final int LINE_PADDING = 1;
	private static final int OVERLAP_FACTOR = 3;
	
	public Mfrac(Element element, Style style, EmbellishedOp op, 
			StyledViewFactory factory) {
		super(element, style);
		
		if (op != null) {
			flags = op.getFlags();
		}
		
		FontMetrics fontMetrics = getFontMetrics(style.fontSpec.font);
		linethickness = getLineThickness(element, LINETHICKNESS, fontMetrics, 1);
		
		bevelled = MathUtil.lookupBooleanAttribute(element, BEVELLED, false);
		
		numalign = getHorizontalAlign(element, NUMALIGN, ALIGN_CENTER);
		denomalign = getHorizontalAlign(element, DENOMALIGN, ALIGN_CENTER);
	}
	
	private static final int getLineThickness(Element element, Name name, 
			FontMetrics fontMetrics, int defaultThickness) {
		// The default and the three keywords are passed through AWTUtil.px. A malformed length
		// throws and leaves the scaled default in place.
		int result = AWTUtil.px(defaultThickness);
		
		String value = MathUtil.lookupAttribute(element, name);
		if (value != null) {
			value = value.trim();
			if ("thin".equals(value)) {
				result = AWTUtil.px(1);
			} else if ("medium".equals(value)) {
				result = AWTUtil.px(2);
			} else if ("thick".equals(value)) {
				result = AWTUtil.px(3);
			} else {
				try {
					result = parseLength(value, fontMetrics);
					if (result < 0) {
						result = defaultThickness;
					}
				} catch (NumberFormatException e) {
					// silently ignored.
				}
			}
		}
		
		return result;
	}
	
	private static final int parseLength(String value, FontMetrics fontMetrics)
			throws NumberFormatException {
		// Throws a NumberFormatException if value is malformed.
		Length length = Length.parse(value);
		
		// A zero or negative length yields 0, which hides the rule.
		if (length.value <= 0.0) {
			// Zero length or negative length.
			return 0;
		}
		
		int result;
		
		if (length.unit == StyleValue.Type.PERCENTAGE) {
			// A percentage is divided by 100 and rounded half to even: 200% gives 2 pixels, and
			// 250% gives rint(2.5) = 2.
			result = (int) Math.rint(length.value/100.0);
		} else {
			result = StyledViewFactoryUtil.lengthToPixels(
									length.unit, length.value, fontMetrics);
		}
		if (result <= 0) {
			return 0;
		}
		
		return result;
	}
	
	private static final byte getHorizontalAlign(Element element, Name name, 
			byte defaultAlign) {
		byte result = defaultAlign;
		
		// Reads the attribute directly; an unknown keyword keeps the default.
		String value = element.getAttribute(name);
		if (value != null) {
			value = value.trim();
			if ("left".equals(value)) {
				result = ALIGN_LEFT;
			} else if ("center".equals(value)) {
				result = ALIGN_CENTER;
			} else if ("right".equals(value)) {
				result = ALIGN_RIGHT;
			}
		}
		
		return result;
	}
	
	//
	// Layout
	//
	
	protected void layoutContent() {
		// At least one child is assumed; a second one, if present, is the denominator.
		Gadget numerator = children[0];
		
		Gadget denominator = null;
		if (children.length >= 2) {
			denominator = children[1];
		}
		
		// Children beyond the second are moved far off so they are never visible.
		for (int i = 2, len = children.length; i < len; ++i) {
			// Not used. Make sure nothing appears.
			Gadget child = children[i];
			
			child.y = -1000000;
			child.x = -1000000;
		}
		
		if (bevelled) {
			numerator.x = 0;
			numerator.y = 0;
			
			if (denominator == null) {
				// This also handles linethickness == 0.
				int dy = Math.max(LINE_PADDING + linethickness + LINE_PADDING, 
				                  numerator.height/OVERLAP_FACTOR);
			
				// Without a denominator, the numerator's size is counted twice, as if the
				// denominator matched it.
				width = 2*numerator.width + dy;
				height = 2*numerator.height - dy;
			} else {
				// dy is both the horizontal gap and the vertical overlap. With heights 30 and 24
				// and thickness 1, dy = max(3, min(10, 8)) = 8, height = 30+24-8 = 46, and the
				// denominator sits at y = 22.
				int dy = Math.max(
						LINE_PADDING + linethickness + LINE_PADDING, 
						Math.min(numerator.height/OVERLAP_FACTOR, 
						         denominator.height/OVERLAP_FACTOR));
				
				width = numerator.width + dy + denominator.width;
				height = numerator.height + denominator.height - dy;
				
				denominator.x = numerator.width + dy;
				denominator.y = numerator.height - dy;
			}
			
			axis = height/2;
		} else {
			numerator.y = 0;
			
			if (denominator == null) {
				width = numerator.width;
				// With no denominator, space equal to the numerator height is still reserved below
				// the rule.
				height = numerator.height + LINE_PADDING + 
				         linethickness + LINE_PADDING + numerator.height;
				
				numerator.x = 0;
			} else {
				width = Math.max(numerator.width, denominator.width);
				height = numerator.height + LINE_PADDING + 
				         linethickness + LINE_PADDING + denominator.height;
				
				// Only the narrower child moves: with width 40 and a centred numerator 20 wide,
				// the numerator x is 10.
				switch (numalign) {
				case ALIGN_CENTER:
					numerator.x = (width - numerator.width)/2;
					break;
				case ALIGN_RIGHT:
					numerator.x = width - numerator.width;
					break;
				default:
					numerator.x = 0;
					break;
				}
				switch (denomalign) {
				case ALIGN_CENTER:
					denominator.x = (width - denominator.width)/2;
					break;
				case ALIGN_RIGHT:
					denominator.x = width - denominator.width;
					break;
				default:
					denominator.x = 0;
					break;
				}
				
				denominator.y = numerator.height + LINE_PADDING + 
				                linethickness + LINE_PADDING;
			}
			
			// The axis runs through the middle of the rule.
			axis = numerator.height + LINE_PADDING + linethickness/2;
		}
		
		// -1 marks the baseline as unknown; stretchOp fills it in from the child afterwards.
		baseLine = -1;
	}
	
	//
	// Painting
	//
	
	protected void paintContent(Graphics gr) {
		if (linethickness > 0) {
			Graphics2D g2;
			// A one-pixel straight rule is drawn on gr directly. Otherwise a copy carries the
			// stroke and antialiasing so that they do not leak into paintChildren; the copy is
			// disposed below.
			if (!bevelled && linethickness <= 1) {
				// The usual case (one-pixel line, not bevelled).
				g2 = (Graphics2D) gr;
			} else {
				g2 = (Graphics2D) gr.create();
				
				if (linethickness > 1) {
					g2.setStroke(new BasicStroke(linethickness));
				}
				
				if (bevelled) {
					// Antialias the slanted line.
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
					                    RenderingHints.VALUE_ANTIALIAS_ON);
				}
			}
			
			g2.setColor(style.color);
			
			Gadget numerator = children[0];
			if (bevelled) {
				Gadget denominator = null;
				if (children.length >= 2) {
					denominator = children[1];
				}

				// Same as in layoutContent().
				int dy;
				if (denominator == null) {
					dy = Math.max(LINE_PADDING + linethickness + LINE_PADDING, 
					              numerator.height/OVERLAP_FACTOR);
				} else {
					dy = Math.max(LINE_PADDING + linethickness + LINE_PADDING, 
					              Math.min(numerator.height/OVERLAP_FACTOR, 
					            		   denominator.height/OVERLAP_FACTOR));
				}

				int x = numerator.width;
				// The slant runs from the bottom at x = numerator.width up to the top at x + dy,
				// which is the gap left in layoutContent.
				g2.drawLine(x, height-1, x + dy, 0);
			} else {
				// The line is centred in the band reserved for the rule.
				int y = numerator.height + LINE_PADDING + linethickness/2;
				g2.drawLine(0, y, width-1, y);
			}
			
			if (g2 != gr) {
				g2.dispose();
			}
		}
		
		paintChildren(gr);
	}
	
	//
	// StretchyOp
	//
	
	public boolean hasMovablelimits() {
		return (flags & 0x80) != 0;
	}
	
	public boolean isStretchX() {
		return (flags & 0x08) != 0;
	}
	
	public boolean isStretchY() {
		return (flags & 0x10) != 0;
	}
	
	public void stretchOp(int opWidth, int opAscent, int opDescent) {
		boolean hStretch = isStretchX();
		boolean vStretch = isStretchY();
		
		// Without stretch flags, or without a first child that stretches in exactly the same
		// directions, the view is only relaid out.
		if (!hStretch && !vStretch) {
			layout(1, 1, true);
			return;
		}
		
		StretchyOp op = null;
		if (children.length > 0) {
			Gadget child = children[0];
			if (child instanceof StretchyOp) {
				StretchyOp candidate = (StretchyOp) child;
				if (candidate.isStretchX() == hStretch && 
				    candidate.isStretchY() == vStretch) {
					op = candidate;
				}
			}
		}
		
		if (op == null) {
			layout(1, 1, true);
			return;
		}
		
		int stretchWidth = -1;
		int stretchAscent = -1;
		int stretchDescent = -1;
		
		// -1 tells the child not to stretch along that dimension; a non-positive target also
		// leaves it unstretched.
		if (hStretch && opWidth > 0) {
			stretchWidth = opWidth;
		}
		if (vStretch && (opAscent+opDescent) > 0) {
			stretchAscent = opAscent;
			stretchDescent = opDescent;
		}
		
		op.stretchOp(stretchWidth, stretchAscent, stretchDescent);
		
		layoutContent();
		
		// baseLine not computed by layoutContent().
		baseLine = ((MathTextLines) op).getFirstBaseLine();
		
		axis = ((MathTextLines) op).getAxis(); 
	}
}
