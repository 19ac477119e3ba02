/*
 * Builds the view for an operator element and prepares the data its text child uses to stretch.
 * The constructor copies the embellished operator's flag bits and turns each size limit into
 * either a pixel length or a scale factor. createTextNodeView passes those values to the
 * MoTextView it creates for the text child. stretchOp hands a stretch request to that child and
 * then lays this view out again.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.doc.TextNode;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.styledview.StyledViewFactoryUtil;
import com.obdelio.xmledit.stylesheet.StyleValue;
import com.obdelio.xmledit.view.TextNodeView;

class Mo extends TokenView implements StretchyOp
{
    /**
     * Bit mask copied from the operator; the three tests below read individual bits of it.
     */
    private short flags;
    /**
     * Each limit is held in one of two forms: a length of -1 means the factor applies, and a NaN
     * factor means the pixel length applies.
     */
    private int maxsizeLength;
    private double maxsizeFactor;
    private int minsizeLength;
    private double minsizeFactor;

    public Mo(
	Element element, Style style,
	EmbellishedOp op, StyledViewFactory factory)
    {
	super(element, style, factory);

	// With no operator data there are no flags, no upper limit (MAX_VALUE is the marker for
	// unbounded) and a lower limit of 1.0 times the natural size.
	if (op == null) {
	    flags = 0;

	    maxsizeLength = -1;
	    maxsizeFactor = Double.MAX_VALUE;
	    minsizeLength = -1;
	    minsizeFactor = 1.0f;
	} else {
	    flags = op.getFlags();

	    if (op.maxsizeLength != null) {
		Length l = op.maxsizeLength;

		// A percentage becomes a factor of the natural size, so 150% gives 1.5.
		if (l.unit == StyleValue.Type.PERCENTAGE) {
		    maxsizeFactor = l.value/100.0f;
		    maxsizeLength = -1;
		} else {
		    // Absolute lengths are converted with the metrics of this element's own font, so em-
		    // and ex-based sizes follow its font.
		    maxsizeLength = 
			StyledViewFactoryUtil.lengthToPixels(
			    l.unit, l.value, 
			    factory.getDocumentView().getFontMetrics(
				style.fontSpec.font));
		    maxsizeFactor = Double.NaN;
		}
	    } else {
		maxsizeFactor = op.maxsizeFactor;
		maxsizeLength = -1;
	    }

	    if (op.minsizeLength != null) {
		Length l = op.minsizeLength;

		if (l.unit == StyleValue.Type.PERCENTAGE) {
		    minsizeFactor = l.value/100.0f;
		    minsizeLength = -1;
		} else {
		    minsizeLength = StyledViewFactoryUtil.lengthToPixels(
			l.unit, l.value,
			factory.getDocumentView().getFontMetrics(
			    style.fontSpec.font));
		    minsizeFactor = Double.NaN;
		}
	    } else {
		minsizeFactor = op.minsizeFactor;
		minsizeLength = -1;
	    }
	}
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

	// Neither stretch bit is set, so the view gets a plain layout.
	if (!stretchX && !stretchY) {
	    layout(1, 1, true);
	    return;
	}

	StretchyOp towardInternalText = null;

	for (int i = 0; i < children.length; ++i) {
	    if (!(children[0] instanceof MoTextView)) {
		continue;
	    }

	    if (towardInternalText == null) {
		towardInternalText = (StretchyOp)children[0];
	    } else {
		towardInternalText = null;
	    }
	    break;
	}

	// No MoTextView child was picked, so there is nothing to stretch.
	if (towardInternalText == null) {
	    layout(1, 1, true);
	    return;
	}

	// -1 tells the child not to stretch in that direction.
	if (!stretchX || width <= 0) {
	    width = -1;
	}

	if (!stretchY || above + below <= 0) {
	    above = -1;
	    below = -1;
	}

	towardInternalText.stretchOp(width, above, below);
	// Run after the child has stretched so this view's box takes in the child's new size.
	layoutContent();
    }

    public TextNodeView createTextNodeView(
	TextNode model, Style style, StyledViewFactory factory)
    {
	// Only plain text nodes get an operator text view; any other node type gets null.
	if (model.getType() != Node.Type.TEXT) {
	    return null;
	}

	// The margin change is made on a copy, so the style passed in is not modified.
	style = style.copy();
	style.marginLeft = style.marginRight = 0;
	style = factory.shareStyle(style);

	return new MoTextView(style, (Text)model, flags,
	    maxsizeLength, maxsizeFactor, minsizeLength, minsizeFactor);
    }
}
