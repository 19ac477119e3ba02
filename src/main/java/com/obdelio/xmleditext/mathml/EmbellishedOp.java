/*
 * Describes an embellished MathML operator without being a view. detect first descends from an
 * element to its core mo through findCore, then climbs the ancestors to find the outermost element
 * that the operator embellishes. It fills the public property fields in two passes that share a
 * bit mask. initFromAttributes copies explicit values from the mo and its mstyle ancestors and
 * returns which properties it set. initFromOpDict then fills every property missing from that
 * mask, using the operator dictionary entry for the mo text and the inferred form. getFlags packs
 * the boolean properties into the short that views such as Maction read back.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.name.Name;

/**
Embellished operator.
*/

// This class is NOT a Gadget and thus does NOT represent a view.
// It only describes an embellished operator: the outermost element
// (opElement) and its core <mo> element (moElement).

final class EmbellishedOp implements Constants {

    /**
     * Only detect calls this constructor, and it runs both init passes right after construction.
     */
    private EmbellishedOp(Element opElement, Element moElement) {
	this.opElement = opElement;
	this.moElement = moElement;
    }

    /**
    Tells whether an element having specified name may be or may contain
    an embellished operator.
    */
    public static boolean canDetect(Name name) {
	// These are exactly the names for which findCore does not return null at once, so a false
	// result means detect on such an element yields null.
	return (name == MO || name == MSUB || name == MSUP ||
		name == MSUBSUP || name == MUNDER || name == MOVER ||
		name == MUNDEROVER || name == MMULTISCRIPTS ||
		name == MFRAC || name == SEMANTICS || name == MROW ||
		name == MSTYLE || name == MPHANTOM || name == MPADDED ||
		name == MACTION);
    }

    /**
    Create and initialize an EmbellishedOp object if Element el
    contain embellished operators. Return null when this is not the
    case. Return null when canDetect(name) test on Element el returns
    false.
    */
    public static EmbellishedOp detect(Element el) {
	// Descend first: without a core mo there is no operator, and nothing else is computed.
	Element coreElement = findCore(el);
	if (coreElement == null) {
	    return null;
	}

	Element opElement = el;
	Element e = el;
	// Climb while the current element is the part of its parent that carries the operator, so that
	// opElement ends as the outermost such ancestor. E.g. for mrow > msub(mo, x), the msub is
	// taken because the mo is its first child. The mrow is also taken if the msub is its only non
	// space-like child.
	Element pe = e.getParentElement();

	for (; pe != null; pe = e.getParentElement()) {
	    Name pn = pe.getName();

	    if (pn == MSUB    || pn == MSUP  || pn == MSUBSUP  ||
		pn == MUNDER  || pn == MOVER || pn == MUNDEROVER ||
		pn == MMULTISCRIPTS ||
		pn == MFRAC ||
		pn == SEMANTICS) {
		// Only the base (first child) of a script, fraction or semantics element carries the
		// embellishment, so an operator in a script position stops the climb.
		if (pe.indexOfChildElement(e) == 0) {
		    opElement = pe;
		} else {
		    // Enough climbing the ancestor chaine.
		    break;
		}
		
	    } else if (pn == MROW    || pn == MSTYLE  ||
		       pn == MPHANTOM || pn == MPADDED) {
		// Count contained children: white-space lecxemes must
		// be ignored.
		Element only = null;

		for (Node child = pe.getFirstChild();
		     child != null; child = child.getNextSibling()) {
		    if (child instanceof Element &&
			!isSpaceLike((Element)child)) {
			if (only == null) {
			    only = (Element)child;
			} else {
			    only = null;
			    break;
			}
		    }
		}

		// only is null when there were zero or several non space-like children, so any real
		// sibling of e also stops the climb.
		if (only == e) {
		    opElement = pe;
		} else {
		    // Enough climbing the ancestor chaine.
		    break;
		}

	    } else if (pn == MACTION) {
		// There is a selected sub-element and all the other
		// sub-element are hidden.
		int selected = MathUtil.lookupIntAttribute(pe, SELECTION, 1,
						  Integer.MAX_VALUE, 1);
		// selected is 1-based, so child index 0 matches selection 1, the default.
		if (pe.indexOfChildElement(e) == selected-1) {
		    opElement = pe;
		} else {
		    // Enough climbing the ancestor chaine.
		    break;
		}

	    } else {
		// Enough climbing the ancestor chaine.
		break;
	    }

	    e = pe;
	}

	EmbellishedOp instance = new EmbellishedOp(opElement, coreElement);

	int specified = instance.initFromAttributes();
	instance.initFromOpDict(specified);

	return instance;
    }

    /**
     * Recursively follows the child that may hold the operator: the first child element, the only
     * non space-like child, or the selected maction child. Any other element name, or a missing
     * child, gives null.
     */
    private static Element findCore(Element el) {
	Name pn = el.getName();

	if (pn == MO) {
	    return el;
	}

	if (pn == MSUB    || pn == MSUP  || pn == MSUBSUP  ||
	    pn == MUNDER  || pn == MOVER || pn == MUNDEROVER ||
	    pn == MMULTISCRIPTS ||
	    pn == MFRAC ||
	    pn == SEMANTICS) {
	    // The core operator if any is found in the first
	    // sub-expression.
	    Element firstChild = el.getChildElement(0);
	    if (firstChild != null) {
		return findCore(firstChild);
	    } else {
		return null;
	    }

	} else if (pn == MROW    || pn == MSTYLE  ||
		   pn == MPHANTOM || pn == MPADDED) {
	    // The core operator if any is found in the only
	    // sub-expression which is not space-like.

	    // Count contained children: white-space lecxemes must
	    // be ignored.
	    Element only = null;
	    // E.g. mrow(mspace, mo, mtext) yields the mo, while mrow(mo, mi) or an mrow with only
	    // space-like children yields null.
	    for (Node child = el.getFirstChild();
		 child != null; child = child.getNextSibling()) {
		if (child instanceof Element &&
		    !isSpaceLike((Element)child)) {
		    if (only == null) {
			only = (Element)child;
		    } else {
			only = null;
			break;
		    }
		}
	    }

	    if (only != null) {
		return findCore(only);
	    } else {
		return null;
	    }

	} else if (pn == MACTION) {
	    // If there is a selected sub-element then uniquely search
	    // the latter.
	    int selected = MathUtil.lookupIntAttribute(el, SELECTION, 1,
					      Integer.MAX_VALUE, 1);
	    if (selected >= 1) {
		Element e = el.getChildElement(selected-1);
		if (e != null) {
		    return findCore(e);
		}
	    }

	    return null;

	} else {
	    return null;
	}
    }

    private static boolean isSpaceLike(Element el) {
	// Space-like elements.

	Name pn = el.getName();
		
	if (pn == MTEXT ||
	    pn == MSPACE || pn == MALIGNGROUP || pn == MALIGNMARK) {
	    return true;

	} else if (pn == MROW    || pn == MSTYLE  ||
		   pn == MPHANTOM || pn == MPADDED) {
	    // An mrow, mstyle, mphantom or mpadded is Space-like if,
	    // ignoring white-space lexemes, all its sub-expressions
	    // are space-like.
	    boolean allSpaceLike = true;
	    // With no element children the loop never clears the flag, so an empty mrow, mstyle,
	    // mphantom or mpadded counts as space-like.
	    for (Node child = el.getFirstChild();
		 child != null; child = child.getNextSibling()) {
		if (child instanceof Element &&
		    !isSpaceLike((Element)child)) {
		    allSpaceLike = false;
		    break;
		}
	    }
	    
	    return allSpaceLike;

	} else if (pn == MACTION) {
	    // A maction is Space-like if its selected sub-expression
	    // is space-like.
	    int selected = MathUtil.lookupIntAttribute(el, SELECTION, 1,
					      Integer.MAX_VALUE, 1);
	    if (selected >= 1) {
		// An out-of-range selection finds no child and so gives false.
		Element e = el.getChildElement(selected-1);
		return (e != null && isSpaceLike(e));
	    } else {
		return false;
	    }

	} else {
	    return false;
	}
    }

    /**
     * Walks from the core mo up to, but not including, the math element, and only mo and mstyle
     * elements contribute. Each property comes from the nearest element that gives a parsable
     * value, because its mask bit then blocks the ancestors. A value that does not parse leaves
     * the bit clear, so an ancestor may still supply it. E.g. mo fence="true" inside mstyle
     * fence="false" keeps true.
     */
    private int initFromAttributes() {
	int specified = 0;

	for (Element pe = moElement; pe != null; pe = pe.getParentElement()) {
	    Name pn = pe.getName();
		
	    if (pn == MATH) {
		break;
		
	    } else if (pn == MO || pn == MSTYLE) { // mo attributes
		if ((specified & FORM_MASK) == 0) {
		    byte form = MathUtil.parseForm(pe.getAttribute(FORM),
						   (byte)-1);
		    if (form != -1) {
			this.form = form;
			specified |= FORM_MASK;
		    }
		}

		if ((specified & FENCE_MASK) == 0) {
		    Boolean fence = parseBoolean(pe.getAttribute(FENCE));
		    if (fence != null) {
			this.fence = fence.booleanValue();
			specified |= FENCE_MASK;
		    }
		}

		if ((specified & SEPARATOR_MASK) == 0) {
		    Boolean separator = parseBoolean(pe.getAttribute(SEPARATOR));
		    if (separator != null) {
			this.separator = separator.booleanValue();
			specified |= SEPARATOR_MASK;
		    }
		}

		if ((specified & LSPACE_MASK) == 0) {
		    Length lspace = parseLength(pe.getAttribute(LSPACE),
						0., Double.NaN, pe);
		    if (lspace != null) {
			this.lspace = lspace;
			specified |= LSPACE_MASK;
		    }
		}

		if ((specified & RSPACE_MASK) == 0) {
		    Length rspace = parseLength(pe.getAttribute(RSPACE),
						0., Double.NaN, pe);
		    if (rspace != null) {
			this.rspace = rspace;
			specified |= RSPACE_MASK;
		    }
		}

		if ((specified & STRETCHY_MASK) == 0) {
		    Boolean stretchy = parseBoolean(pe.getAttribute(STRETCHY));
		    if (stretchy != null) {
			// A single stretchy attribute sets both directions, and initFromOpDict narrows them
			// later using the dictionary entry.
			this.stretchX = this.stretchY = stretchy.booleanValue();
			specified |= STRETCHY_MASK;
		    }
		}

		if ((specified & SYMMETRIC_MASK) == 0) {
		    Boolean symmetric = parseBoolean(pe.getAttribute(SYMMETRIC));
		    if (symmetric != null) {
			this.symmetric = symmetric.booleanValue();
			specified |= SYMMETRIC_MASK;
		    }
		}

		if ((specified & MAXSIZE_MASK) == 0) {
		    Object maxsize = parseSizeLimit(pe.getAttribute(MAXSIZE),
						    true, pe);
		    if (maxsize != null) {
			// A size limit is either a factor or a Length, never both: the other field is reset to
			// NaN or null, so readers test the Length field first.
			if (maxsize instanceof Double) {
			    this.maxsizeFactor = ((Double)maxsize).doubleValue();
			    this.maxsizeLength = null;
			} else {
			    this.maxsizeLength = ((Length)maxsize);
			    this.maxsizeFactor = Double.NaN;
			}

			specified |= MAXSIZE_MASK;
		    }
		}

		if ((specified & MINSIZE_MASK) == 0) {
		    Object minsize = parseSizeLimit(pe.getAttribute(MINSIZE),
						    false, pe);
		    if (minsize != null) {
			if (minsize instanceof Double) {
			    this.minsizeFactor = ((Double)minsize).doubleValue();
			    this.minsizeLength = null;
			} else {
			    this.minsizeLength = ((Length)minsize);
			    this.minsizeFactor = Double.NaN;
			}

			specified |= MINSIZE_MASK;
		    }
		}

		if ((specified & LARGEOP_MASK) == 0) {
		    Boolean largeop = parseBoolean(pe.getAttribute(LARGEOP));
		    if (largeop != null) {
			this.largeop = largeop.booleanValue();
			specified |= LARGEOP_MASK;
		    }
		}

		if ((specified & MOVABLELIMITS_MASK) == 0) {
		    Boolean movablelimits = parseBoolean(pe.getAttribute(MOVABLELIMITS));
		    if (movablelimits != null) {
			this.movablelimits = movablelimits.booleanValue();
			specified |= MOVABLELIMITS_MASK;
		    }
		}

		if ((specified & ACCENT_MASK) == 0) {
		    Boolean accent = parseBoolean(pe.getAttribute(ACCENT));
		    if (accent != null) {
			this.accent = accent.booleanValue();
			specified |= ACCENT_MASK;
		    }
		}
	    }
	}

	return specified;
    }

    /**
     * Returns null rather than false for a missing or unrecognized value, so callers can tell
     * "unspecified" from false. Only an exact, case-sensitive trimmed "true" or "false" is
     * accepted.
     */
    private static Boolean parseBoolean(String str) {
	Boolean value = null;

	if (str != null) {
	    str = str.trim();

	    if ("true".equals(str)) {
		value = Boolean.TRUE;
	    } else if ("false".equals(str)) {
		value = Boolean.FALSE;
	    }
	}

	return value;
    }

    /**
     * Maps the seven named math spaces to the byte codes that MathUtil.namedSpaceToLength resolves
     * against context. Any other text goes to MathUtil.parseLength with the given bounds.
     */
    private static Length parseLength(String value, double lengthMin,
				      double factorMax, Element context) {
	Length result = null;

	if (value != null) {
	    value = value.trim();

	    // Named spaces are resolved in the context element.
	    if ("veryverythinmathspace".equals(value)) {
		result = MathUtil.namedSpaceToLength((byte) 1, context);
	    } else if ("verythinmathspace".equals(value)) {
		result = MathUtil.namedSpaceToLength((byte) 2, context);
	    } else if ("thinmathspace".equals(value)) {
		result = MathUtil.namedSpaceToLength((byte) 3, context);
	    } else if ("mediummathspace".equals(value)) {
		result = MathUtil.namedSpaceToLength((byte) 4, context);
	    } else if ("thickmathspace".equals(value)) {
		result = MathUtil.namedSpaceToLength((byte) 5, context);
	    } else if ("verythickmathspace".equals(value)) {
		result = MathUtil.namedSpaceToLength((byte) 6, context);
	    } else if ("veryverythickmathspace".equals(value)) {
		result = MathUtil.namedSpaceToLength((byte) 7, context);
	    } else {
		result = MathUtil.parseLength(value, lengthMin, factorMax,
					      null);
	    }
	}

	return result;
    }

    /**
     * Returns a Double factor, a Length, or null. "infinity" gives Double.MAX_VALUE, but only when
     * allowInfinity is true, which is the case for maxsize and not for minsize. A bare number must
     * be positive: "2" gives 2.0, while "0" gives null without being tried as a length.
     * Non-numeric text such as "3em" is parsed as a length with a lower bound of 1.0e-6.
     */
    private static Object parseSizeLimit(String value, boolean allowInfinity,
					 Element context) {
	Object result = null;

	if (value != null) {
	    value = value.trim();
	    
	    if ("infinity".equals(value)) {
		// As simple as that.
		if (allowInfinity) {
		    result = Double.valueOf(Double.MAX_VALUE);
		}

	    } else {
		try {
		    result = Double.valueOf(value);
		} catch (NumberFormatException e) {
		    result = null;
		}

		if (result != null) {
		    if (((Double)result).doubleValue() <= 0.0) {
			result = null;
		    }

		} else {
		    result = parseLength(value, 1.0e-6, Double.NaN, context);
		}
	    }
	}

	return result;
    }

    /**
     * Runs after initFromAttributes, and every property whose bit is in specified keeps its
     * attribute value.
     */
    private void initFromOpDict(int specified) {
	if ((specified & FORM_MASK) == 0) {
	    int nChildren = 0;
	    int i = -1;

	    // The form is inferred from the position of opElement, not of the mo, among the non
	    // space-like children of its parent. This only happens for the listed parent names; for
	    // any other parent, nChildren stays 0.
	    Element pe = opElement.getParentElement();
	    if (pe != null) {
		Name pn = pe.getName();

		if (pn == MROW    || pn == MSQRT   || pn == MSTYLE   ||
		    pn == MERROR  || pn == MPADDED || pn == MPHANTOM ||
		    pn == MENCLOSE || pn == MTD    || pn == MATH) {
		    for (Node child = pe.getFirstChild();
			 child != null; child = child.getNextSibling()) {
			if (child instanceof Element &&
			    !isSpaceLike((Element)child)) {
			    if (child == opElement) {
				i = nChildren;
			    }

			    ++nChildren;
			}
		    }
		}
	    }

	    // Form depends on the position among non space-like siblings.
	    form = 1;
	    // A lone operator keeps form 1. E.g. in mrow(mo, mi) the operator is first of 2 and gets
	    // form 0, in mrow(mi, mo) it gets 2, and in mrow(mi, mo, mi) it stays 1.
	    if (nChildren > 1) {
		if (i == 0) {
		    form = 0;
		} else if (i == nChildren-1) {
		    form = 2;
		}
	    }
	}
	
	String content = moElement.getText();
	if (content == null) {
	    return; // there are not operators in an empty <mo></mo>.
	}

	// If the chosen form has no entry, the other forms are tried in the order 1, 2, 0, skipping
	// the one already tried. E.g. form 0 falls back to 1 and then to 2.
	OpDictionary.Entry entry = OpDictionary.get(content, form);

	if (entry == null) {
	    if (form != 1) {
		entry = OpDictionary.get(content, 1);
	    }
	    if (entry == null && form != 2) {
		entry = OpDictionary.get(content, 2);
	    }
	    if (entry == null && form != 0) {
		entry = OpDictionary.get(content, 0);
	    }
	}

	// An unknown operator keeps its attribute values and the field defaults.
	if (entry == null) {
	    return;
	}

	// At this point we have a known operator.

	if ((specified & FENCE_MASK) == 0) {
	    fence = entry.isFence();
	}
	if ((specified & SEPARATOR_MASK) == 0) {
	    separator = entry.isSeparator();
	}
	if ((specified & ACCENT_MASK) == 0) {
	    accent = entry.isAccent();
	}

	if ((specified & STRETCHY_MASK) == 0) {
	    // As easy as that at this point.
	    stretchX = entry.isStretchX();
	    stretchY = entry.isStretchY();
	} else {
	    // Some stretchable operators can still not be stretched
	    // toward a specific direction: stretchy="true" does NOT
	    // mean stretchable in both directions.
	    if (stretchX) {
		// With stretchy="true", a direction is cleared only if the entry can stretch the other
		// direction alone: an X-only entry drops stretchY, a Y-only entry drops stretchX, and an
		// entry with neither keeps both true. stretchy="false" leaves both false.
		if (entry.isStretchX()) {
		    if (!entry.isStretchY()) {
			stretchY = false;
		    }
		} else {
		    if (entry.isStretchY()) {
			stretchX = false;
		    }
		}
	    }
	}

	if ((specified & SYMMETRIC_MASK) == 0) {
	    symmetric = entry.isSymmetric();
	}
	if ((specified & LARGEOP_MASK) == 0) {
	    largeop = entry.isLargeop();
	}
	if ((specified & MOVABLELIMITS_MASK) == 0) {
	    movablelimits = entry.hasMovablelimits();
	}

	if ((specified & LSPACE_MASK) == 0) {
	    // The dictionary spacing is a named-space code, resolved against opElement, the outermost
	    // embellishing element.
	    lspace = MathUtil.namedSpaceToLength(entry.lspace, opElement);
	}
	if ((specified & RSPACE_MASK) == 0) {
	    rspace = MathUtil.namedSpaceToLength(entry.rspace, opElement);
	}
    }

    // ---------------------------------------------------------------

    public String toString() {
	StringBuilder buffer = new StringBuilder();

	buffer.append("EmbellishedOp[opElement=");
	if (opElement != null) { buffer.append(opElement); }
	buffer.append(", moElement=");
	if (moElement != null) { buffer.append(moElement); }
	buffer.append(", form="); buffer.append(MathUtil.formatForm(form));
	buffer.append(", fence="); buffer.append(fence);
	buffer.append(", separator="); buffer.append(separator);
	buffer.append(", lspace="); buffer.append(lspace);
	buffer.append(", rspace="); buffer.append(rspace);
	buffer.append(", stretchX="); buffer.append(stretchX);
	buffer.append(", stretchY="); buffer.append(stretchY);
	buffer.append(", symmetric="); buffer.append(symmetric);
	// Prints whichever size-limit form is active, following the rule that a non-null Length takes
	// precedence over the factor.
	buffer.append(", maxsize=");
	if (maxsizeLength != null) {
	    buffer.append(maxsizeLength);
	} else {
	    buffer.append(maxsizeFactor);
	}
	buffer.append(", minsize=");
	if (minsizeLength != null) {
	    buffer.append(minsizeLength);
	} else {
	    buffer.append(minsizeFactor);
	}
	buffer.append(", largeop="); buffer.append(largeop);
	buffer.append(", movablelimits="); buffer.append(movablelimits);
	buffer.append(", accent="); buffer.append(accent);
	buffer.append(']');

	return buffer.toString();
    }

    // ---------------------------------------------------------------

    public short getFlags() {
	// Packs the boolean properties into one short. Maction tests bits 0x08, 0x10 and 0x80 with
	// these same meanings, so this layout and its readers must stay in step; accent uses bit 0x04.
	short s = 0;
	
	if (fence) { s |= 0x01; }
	if (separator) { s |= 0x02; }
	if (stretchX) { s |= 0x08; }
	if (stretchY) { s |= 0x10; }
	if (symmetric) { s |= 0x20; }
	if (largeop) { s |= 0x40; }
	if (movablelimits) { s |= 0x80; }
	if (accent) { s |= 0x04; }
	
	return s;
    }

    // ---------------------------------------------------------------

    public Element opElement = null;
    public Element moElement = null;

    /**
     * Form code in the form used by MathUtil.parseForm and formatForm. The default 1 is replaced
     * by the positional inference whenever no form attribute is found.
     */
    public byte form = 1;
    public boolean fence = false;
    public boolean separator = false;
    public Length lspace = DEFAULT_THICKMATHSPACE;
    public Length rspace = DEFAULT_THICKMATHSPACE;
    public boolean stretchX = false; // horizontal
    public boolean stretchY = false; // vertical
    public boolean symmetric = true;
    public Length maxsizeLength = null;
    /**
     * Double.MAX_VALUE means no upper limit, the same value that "infinity" parses to; the factor
     * is only used while maxsizeLength is null.
     */
    public double maxsizeFactor = Double.MAX_VALUE; // No limit
    public Length minsizeLength = null;
    public double minsizeFactor = 1.0;
    public boolean largeop = false;
    public boolean movablelimits = false;
    public boolean accent = false;

    /**
     * One bit per property in the mask that initFromAttributes returns, where STRETCHY_MASK covers
     * both stretchX and stretchY.
     */
    private static final int FORM_MASK           = 0x0001;
    private static final int FENCE_MASK          = 0x0002;
    private static final int SEPARATOR_MASK      = 0x0004;
    private static final int LSPACE_MASK         = 0x0008;
    private static final int RSPACE_MASK         = 0x0010;
    private static final int STRETCHY_MASK       = 0x0020;
    private static final int SYMMETRIC_MASK      = 0x0040;
    private static final int MAXSIZE_MASK        = 0x0080;
    private static final int MINSIZE_MASK        = 0x0100;
    private static final int LARGEOP_MASK        = 0x0200;
    private static final int MOVABLELIMITS_MASK  = 0x0400;
    private static final int ACCENT_MASK         = 0x0800;
}
