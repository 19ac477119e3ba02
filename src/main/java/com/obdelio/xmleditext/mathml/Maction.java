/*
 * Lays out an maction view so that only the selected child shows. Stretch requests are forwarded
 * to that child only when it is itself a StretchyOp with the same stretch directions. The flags
 * come from EmbellishedOp.getFlags when the maction embellishes an operator, and stay 0 otherwise.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;

class Maction extends MathElementView implements StretchyOp {

    public Maction(Element element, Style style, EmbellishedOp ebop,
		   StyledViewFactory factory) {
	super(element, style);

	if (ebop != null) {
	    flags = ebop.getFlags();
	}
	    
	// The attribute is read once, here, as a value of at least 1, with 1 as the default.
	selection = MathUtil.lookupIntAttribute(element, SELECTION, 1,
						Integer.MAX_VALUE, 1);
    }

    protected void layoutContent() {
	Gadget selectedGadget = getSelectedGadget();

	// Unselected children are moved out of sight.
	for (int i = 0; i < children.length; ++i) {
	    Gadget child = children[i];

	    if (child == selectedGadget) {
		child.y = 0;
		child.x = 0;
	    } else {
		// Unselected children stay in the tree but are placed far outside the visible area.
		child.y = -1000000;
		child.x = -1000000;
	    }
	}

	if (selectedGadget != null) {
	    width = selectedGadget.width;
	    height = selectedGadget.height;
	} else {
	    width = 0;
	    height = 0;
	}

	// -1 marks the baseline and the axis as unknown unless the selected child is a MathTextLines
	// that supplies them.
	axis = -1;
	baseLine = -1;

	if (selectedGadget instanceof MathTextLines) {
	    MathTextLines mtl = (MathTextLines)selectedGadget;

	    baseLine = mtl.getFirstBaseLine();
	    axis = mtl.getAxis();
	}
    }

    private Gadget getSelectedGadget() {
	int size = children.length;

	if (size == 0) {
	    return null;
	}

	// Clamps the 1-based selection into range, so with 3 children, selection 5 shows the third
	// child.
	int selected = selection-1;
	if (selected < 0) {
	    selected = 0;
	} else if (selected >= size) {
	    selected = size-1;
	}

	return children[selected];
    }

    // StretchyOp implementation.

    public boolean hasMovablelimits() {
	return (flags & 0x80) != 0;
    }

    public boolean isStretchX() {
	return (flags & 0x08) != 0;
    }
    public boolean isStretchY() {
	return (flags & 0x10) != 0;
    }

    public void stretchOp(int width, int ascent, int descent) {
	// Is Gadget stretchy?
	boolean xStretch = isStretchX();
	boolean yStretch = isStretchY();

	if (!xStretch && !yStretch) {
	    // No.
	    layout(1, 1, true);
	    return;
	}

	// Is selected Gadget a StretchyOp?
	StretchyOp stretchyOp = null;

	Gadget selectedGadget = getSelectedGadget();
	if (selectedGadget != null &&
	    selectedGadget instanceof StretchyOp) {

	    StretchyOp candidate = (StretchyOp)selectedGadget;

	    // Only delegate when both agree on the stretch directions.
	    if (candidate.isStretchX() == xStretch && 
		candidate.isStretchY() == yStretch) {
		stretchyOp = candidate;
	    }
	}

	if (stretchyOp == null) {
	    layout(1, 1, true);
	    return;
	}

	// Transmit stretch info.
	int w = -1;
	int au = -1, ad = -1;

	// -1 tells the child not to stretch in that direction, so a zero or negative requested size is
	// never passed on.
	if (xStretch && width > 0) { w = width; }

	if (yStretch && ascent+descent > 0) {
	    au = ascent; ad = descent;
	}

	stretchyOp.stretchOp(w, au, ad);

	// Relayout so that this view takes on the stretched child's new width and height.
	layoutContent();
    }

    // ---------------------------------------------------------------

    private short flags;
    private int selection; // 1-based index of the selected child
}
