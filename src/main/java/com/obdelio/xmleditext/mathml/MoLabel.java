/*
 * Draws an operator's text and stretches it by replacing its font with a scaled copy of the style
 * font. stretchOp measures the text's natural width and the font's ascent plus descent. It scales
 * each one toward the requested size, clamped between a minimum and a maximum that come from
 * either a factor or a pixel length. The two scales are then tied together, and the label is laid
 * out with a new axis. The current font and its scales are kept between calls, so a scaled font is
 * derived again only when the scale changes.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.TextAccess;
import com.obdelio.xmledit.gadget.PaintUtil;
import com.obdelio.xmledit.styledgadget.Style;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.geom.AffineTransform;

class MoLabel extends MathLabel implements StretchyOp, Constants
{
    private short flags;
    private int maxsizeLength;
    private double maxsizeFactor;
    private int minsizeLength;
    private double minsizeFactor;

    /**
     * The font getFont returns: the style font, or a copy of it derived with scale factors.
     */
    private Font font;
    /**
     * Scales of the current font, compared on each stretch to decide whether the font must be
     * derived again.
     */
    private double fontScaleX;
    private double fontScaleY;

    public MoLabel(
	Style style, TextAccess text, short flags,
	int maxsizeLength, double maxsizeFactor, 
	int minsizeLength, double minsizeFactor)
    {
	super(style, text);

	this.flags = flags;
	this.maxsizeLength = maxsizeLength;
	this.maxsizeFactor = maxsizeFactor;
	this.minsizeLength = minsizeLength;
	this.minsizeFactor = minsizeFactor;

	font = style.fontSpec.font;
	fontScaleX = fontScaleY = 1.0f;
    }

    protected Font getFont()
    {
	return font;
    }

    public boolean hasMovablelimits()
    {
	return ((flags & 0x80) != 0);
    }

    public boolean isStretchX()
    {
	return ((flags & 0x08) != 0);
    }

    public boolean isStretchY()
    {
	return ((flags & 0x10) != 0);
    }

    public void stretchOp(int width, int above, int below)
    {
	boolean stretchX = isStretchX();
	boolean stretchY = isStretchY();

	if (!stretchX && !stretchY) {
	    unstretch();
	    return;
	}

	char[] chars = text.getTextChars();
	int length = text.getTextLength();
	// Empty text has a natural width of 0, which would make the width ratio below divide by zero.
	if (length <= 0) {
	    unstretch();
	    return;
	}

	FontMetrics fm = getFontMetrics(style.fontSpec.font);
        double scaleX = 1.0f;
        double scaleY = 1.0f;

        if (stretchX && width > 0) {           
            int ref = PaintUtil.charsWidth(fm, chars, 0, length);
            int min, max;

            // A NaN factor means the limit was given as a pixel length.
            if (!Double.isNaN(minsizeFactor)) {
                min = (int)Math.rint(minsizeFactor * ref);
            } else {
                min = minsizeLength;
            }

            if (!Double.isNaN(maxsizeFactor)) {
                // MAX_VALUE marks an unbounded maximum, which becomes the largest int instead of a
                // product.
                if (maxsizeFactor == Double.MAX_VALUE) {
                    max = Integer.MAX_VALUE;
                } else {
                    max = (int)Math.rint(maxsizeFactor * ref);
                }
            } else {
                max = maxsizeLength;
            }

            // The minimum is at least 1 pixel, and the maximum is never below the minimum, so the
            // clamp below always has a valid range.
            if (min <= 0) {
                min = 1;
            }
            if (max < min) {
                max = min;
            }

            // Example: ref 10, min factor 1.0 and max factor 3.0 give min 10 and max 30; a width
            // of 45 is clamped to 30, so scaleX is 3.0.
            if (width < min) {
                width = min;
            } else if (width > max) {
                width = max;
            }

            scaleX = (double)width/ref;
            // A stretch can only enlarge the text and never shrinks it.
            if (scaleX < 1) {
                scaleX = 1.0f;
            }
        }

        if (stretchY && above + below > 0) {
            int ref = fm.getAscent() + fm.getDescent();
            int min, max;

            if (!Double.isNaN(minsizeFactor)) {
                min = (int)Math.rint(minsizeFactor * ref);
            } else {
                min = minsizeLength;
            }

            if (!Double.isNaN(maxsizeFactor)) {
                if (maxsizeFactor == Double.MAX_VALUE) {
                    max = Integer.MAX_VALUE;
                } else {
                    max = (int)Math.rint(maxsizeFactor * ref);
                }
            } else {
                max = maxsizeLength;
            }

            if (min <= 0) {
                min = 1;
            }
            if (max < min) {
                max = min;
            }

	    int size;
            // A symmetric operator must reach equally far above and below its axis; with above 12
            // and below 4 the size is 24 instead of 16.
            if (isSymmetric()) {
		size = 2*Math.max(above, below);
	    } else {
		size = above + below;
	    }

            if (size < min) {
                size = min;
            } else if (size > max) {
                size = max;
            }

            scaleY = (double)size/ref;
            if (scaleY < 1) {
                scaleY = 1.0f;
            }
        }

        // When both directions stretch, one uniform scale keeps the glyph's proportions.
        if (stretchX && stretchY) {
            scaleX = scaleY = Math.max(scaleX, scaleY);
        } else if (stretchY && scaleY > 2.0 && scaleX == 1.0) {
            scaleX = 1.0 + (scaleY-2.0)/8.0;
        } else if (stretchX && scaleX > 2.0 && scaleY == 1.0) {
	    scaleY = 1.0 + (scaleX-2.0)/8.0;
	}

        // The scaled font is derived again only when the scales differ from those of the current
        // font.
        if (fontScaleX != scaleX || fontScaleY != scaleY) {
            if (scaleX == 1.0 && scaleY == 1.0) {
                font = style.fontSpec.font;
            } else {
                AffineTransform at = 
		    AffineTransform.getScaleInstance(scaleX, scaleY);
                font = style.fontSpec.font.deriveFont(at);
	    }

            fontScaleX = scaleX;
            fontScaleY = scaleY;
        }

	layout(1, 1, false);

	// After a vertical stretch, the axis is placed in the middle, or split in the ratio above to
	// below; height 30 with above 20 and below 10 gives axis 20.
	if (scaleY != 1.0) {
	    baseLine = -1;

	    if (isSymmetric() || above + below <= 0) {
		axis = height/2;
	    } else  {
		axis = (height * above)/(above + below);
	    }
	}
    }

    /**
     * Resetting the stored scales to 1 makes the next stretch with any other scale derive a new
     * font.
     */
    private void unstretch()
    {
	font = style.fontSpec.font;
	fontScaleY = fontScaleX = 1;
	layout(1, 1, false);
    }

    /**
     * Bit 0x20 of the flags.
     */
    private boolean isSymmetric()
    {
	return ((flags & 0x20) != 0);
    }
}
