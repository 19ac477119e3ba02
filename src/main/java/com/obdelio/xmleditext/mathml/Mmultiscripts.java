/*
 * Lays out an mmultiscripts element: the first child is the base, followed by subscript and
 * superscript pairs. After an mprescripts marker, the remaining pairs are prescripts.
 * layoutContent first places everything left to right in document order. It then derives one
 * shared subscript row and one superscript row from the base's axis and the optional shift
 * attributes. Finally, it moves the prescripts and the marker to the left of the base. As a
 * StretchyOp, it forwards a stretch request to the base.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledgadget.Styled;
import com.obdelio.xmledit.styledgadget.TextLines;
import com.obdelio.xmledit.styledview.StyledElementView;
import com.obdelio.xmledit.styledview.StyledElementViewPart;
import com.obdelio.xmledit.styledview.StyledViewFactory;

/**
 * Element view for the <b>mmultiscripts</b> element.
 */
class Mmultiscripts extends MathElementView implements StretchyOp {
	private short flags;
	
	/**
	 * Read with default 0, which applies no extra shift. A negative value is taken as a percentage
	 * of the current baseline offset.
	 */
	private int subscriptshift;
	private int superscriptshift;
	
	//
	// Construction
	//
	
	public Mmultiscripts(Element element, Style style, EmbellishedOp op, 
			StyledViewFactory factory) {
		super(element, style);
		
		if (op != null) {
			flags = op.getFlags();
		}
		
		subscriptshift = Msubsup.getShift(
							element, SUBSCRIPTSHIFT,
							getFontMetrics(style.fontSpec.font), 0);
		
		superscriptshift = Msubsup.getShift(
							element, SUPERSCRIPTSHIFT,
							getFontMetrics(style.fontSpec.font), 0);
	}
	
	//
	// Layout
	//
	
	protected void layoutContent() {
		Gadget base = children[0];
		base.y = 0;
		base.x = 0;
		
		height = base.height;
		width = base.width;
		
		// If axis != -1, baseLine is != -1 as well.
		axis = -1;
		baseLine = -1;
		
		if (base instanceof TextLines) {
			baseLine = ((TextLines) base).getFirstBaseLine();
			
			if (base instanceof MathTextLines) {
				axis = ((MathTextLines) base).getAxis();
			}
		}
		// Without an axis (dummy placeholders or non-mathml content), 
		// use the middle of the base.
		int midY = (axis < 0)? base.height/2 : axis;
		
		Styled baseS = (Styled) base;
		
		// Some font-dependent value.
		int shift = (getFontMetrics(baseS.getStyle().fontSpec.font).
				charWidth('x'))/8;
		int dx = shift;
		if (dx <= 0) {
			dx = 1;
		}
		
		int supDy = shift/2;
		int subDy = shift - supDy;
		
		Gadget mprescripts = null;
		
		int i = 1;
		
		// Compute and set x in all sub/sup pairs, in document order.
		
		Gadget firstPostSub = null;
		int subMaxHeight = 0; // max height of subscripts.
		
		Gadget firstPostSup = null;
		int supMaxHeight = 0; // max height of superscripts.
		
		// Only the first mprescripts acts as the marker. Every other child is read as a subscript
		// followed by a superscript, and a trailing lone subscript gets no superscript. Each
		// column is as wide as its wider member, plus dx.
		for (int len = children.length; i < len; ++i) {
			Gadget script = children[i];
			
			if (mprescripts == null && isMprescripts(script)) {
				script.x = width + dx;
				
				width += dx + script.width;
				
				mprescripts = script;
				continue;
			}
			
			Gadget sub = script;
			int subWidth = sub.width;
			// The first subscript in document order that is not none; its baseline drives
			// subscriptshift.
			if (firstPostSub == null && !isNone(sub)) {
				firstPostSub = sub;
			}
			
			Gadget sup = null;
			int supWidth = 0;
			
			if (i+1 < len) {
				sup = children[++i];
				
				supWidth = sup.width;
				if (firstPostSup == null && !isNone(sup)) {
					firstPostSup = sup;
				}
			}
			
			sub.x = width + dx;
			if (sup != null) {
				sup.x = sub.x;
			}
			
			width += dx + Math.max(subWidth, supWidth);
			
			if (sub.height > subMaxHeight) {
				subMaxHeight = sub.height;
			}
			
			if (sup != null && sup.height > supMaxHeight) {
				supMaxHeight = sup.height;
			}
		}
		
		// y of subscripts.
		int subY = 0;
		// y of superscripts.
		int supY = 0;
		
		if (mprescripts != null) {
			// A taller marker grows the box and moves the base down by half the difference, along
			// with midY, axis and baseline.
			if (mprescripts.height <= height) {
				mprescripts.y = (height - mprescripts.height)/2;
			} else {
				int deltaY = (mprescripts.height - height)/2;
				mprescripts.y = 0;
				
				height = mprescripts.height;
				
				base.y += deltaY;
				midY += deltaY;
				
				if (axis >= 0) {
					axis += deltaY;
				}
				if (baseLine >= 0) {
					baseLine += deltaY;
				}
			}
		}

		if (subMaxHeight > 0) {
			// The subscript row starts subDy below midY but is pushed down so that its bottom
			// reaches the box bottom. With height 20, midY 10, subDy 1 and row height 6, subY goes
			// from 11 to 14.
			subY = midY + subDy;
			
			if (subY + subMaxHeight < height) {
				subY = height - subMaxHeight;
			}
			
			if (subscriptshift != 0 && baseLine >= 0) {
				int subBaseLine = -1;
				if (firstPostSub != null) {
					if (firstPostSub instanceof TextLines) {
						subBaseLine = ((TextLines) firstPostSub).
						                                getFirstBaseLine();
					}
				}
				
				if (subBaseLine >= 0) {
					// offsetY is how far the subscript baseline lies below the base baseline. The
					// row moves down only when the requested shift exceeds this. A shift of -150
					// with offsetY 10 requests 15, so subY grows by 5.
					int offsetY = subY + subBaseLine - baseLine;
					int offset = subscriptshift;
					if (offset < 0) {
						offset = -(offsetY*offset/100);
					}
					
					if (offset > offsetY) {
						subY += offset - offsetY;
					}
				}
			}
			
			int newHeight = subY + subMaxHeight;
			if (newHeight > height) {
				height = newHeight;
			}
		}
		
		if (supMaxHeight > 0) {
			// supY is the top y of the superscript row; a negative value means it rises above
			// the box.
			supY = midY - supDy - supMaxHeight;
			// The superscript row top is never placed below the box top.
			if (supY > 0) {
				supY = 0;
			}
			
			if (superscriptshift != 0 && baseLine >= 0) {
				int supBaseLine = -1;
				if (firstPostSup != null) {
					if (firstPostSup instanceof TextLines) {
						supBaseLine = ((TextLines) firstPostSup).
						                                getFirstBaseLine();
					}
				}
				
				if (supBaseLine >= 0) {
					// offsetY is how far the superscript baseline lies above the base baseline;
					// the row moves up only when the requested shift exceeds it.
					int offsetY = -supY + baseLine - supBaseLine;
					int offset = superscriptshift;
					if (offset < 0) {
						offset = -(offsetY*offset/100);
					}
					
					if (offset > offsetY) {
						supY -= offset - offsetY;
					}
				}
			}
			
			// Superscripts above the top: shift everything down.
			if (supY < 0) {
				// Lifting the superscripts above the top instead moves everything else down and
				// grows the box, so no y coordinate is negative.
				int deltaY = -supY;
				supY = 0;
				
				height += deltaY;
				
				if (mprescripts != null) {
					mprescripts.y += deltaY;
				}
				if (subMaxHeight > 0) {
					subY += deltaY;
				}
				
				base.y += deltaY;
				
				if (axis >= 0) {
					axis += deltaY;
				}
				if (baseLine >= 0) {
					baseLine += deltaY;
				}
			}
		}
		
		// Pairs are walked exactly as in the first loop, skipping the marker, so each script takes
		// the y of its row.
		for (i = 1; i < children.length; ++i) {
			Gadget script = children[i];
			
			if (script == mprescripts) {
				continue;
			}
			
			script.y = subY;
			
			if (i+1 < children.length) {
				script = children[++i];
				
				script.y = supY;
			}
		}
		
		if (mprescripts != null) {
			// Move the prescripts to the left of the base and shift the
			// base and the postscripts to the right.
			boolean postscripts = false;
			
			// Before this step, the order is base, postscripts, marker, prescripts. diff is the
			// width of the prescript part: children up to the marker move right by diff, and the
			// prescripts move left by the marker's right edge. With a base 10 wide, dx 1, one
			// postscript column 5 wide, a zero-width marker and a prescript column 4 wide, the
			// prescripts land at x = 0 and the base at x = 5.
			int mprescriptsX2 = mprescripts.x + mprescripts.width;
			
			boolean prescriptsOnly = 
			         mprescripts == children[children.length-1];
			
			if (!prescriptsOnly) {
				// Add some cosmetic margin.
				mprescriptsX2 += dx;
			}
			
			int diff = width - mprescriptsX2;
			
			if (!prescriptsOnly) {
				// Add back previously subtracted margin.
				diff += dx;
			}
			
			for (i = 0; i < children.length; ++i) {
				Gadget script = children[i];
				
				if (script == mprescripts) {
					script.x += diff;
					
					postscripts = true;
				} else if (postscripts) {
					script.x -= mprescriptsX2;
				} else {
					script.x += diff;
				}
			}
		}
	}
	
	private boolean isNone(Gadget gadget) {
		return isViewOf(gadget, NONE);
	}
	
	private boolean isMprescripts(Gadget gadget) {
		return isViewOf(gadget, MPRESCRIPTS);
	}
	
	/**
	 * Element names are compared by reference.
	 */
	private static final boolean isViewOf(Gadget gadget, Name name) {
		if (gadget instanceof StyledElementViewPart) {
			StyledElementView view = 
				((StyledElementViewPart) gadget).getStyledElementView();
	
			return view.getElement().getName() == name;
		}
		
		return false;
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
		
		// Same forwarding as in Mfrac, except that layoutContent here recomputes the baseline and
		// axis itself.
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
		
		if (hStretch && opWidth > 0) {
			stretchWidth = opWidth;
		}
		if (vStretch && (opAscent+opDescent) > 0) {
			stretchAscent = opAscent;
			stretchDescent = opDescent;
		}
		
		op.stretchOp(stretchWidth, stretchAscent, stretchDescent);
		
		layoutContent();
	}
}
