/*
 * Defines the MathML element and attribute names and the default lengths as constants of an
 * interface. Classes that implement it, such as MathUtil, can then use them unqualified. Elements
 * are in the MathML namespace. Attributes are in no namespace, because unprefixed XML attributes
 * belong to none. Each field is implicitly public, static and final, and is created once when the
 * interface is initialized.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.stylesheet.StyleValue;

/**
 * Names of the MathML elements (MathML namespace) and attributes (no namespace) used by the
 * plug-in, and default lengths. Names are interned, so they are compared with ==.
 */
public interface Constants {
    // Elements
    Name MATH = Name.get(Namespace.MATHML, "math");
    /**
     * The token elements of MathML 2, mi through mglyph, hold character data rather than child
     * elements.
     */
    Name MI = Name.get(Namespace.MATHML, "mi");
    Name MN = Name.get(Namespace.MATHML, "mn");
    Name MO = Name.get(Namespace.MATHML, "mo");
    Name MS = Name.get(Namespace.MATHML, "ms");
    Name MTEXT = Name.get(Namespace.MATHML, "mtext");
    Name MSPACE = Name.get(Namespace.MATHML, "mspace");
    Name MGLYPH = Name.get(Namespace.MATHML, "mglyph");
    Name MROW = Name.get(Namespace.MATHML, "mrow");
    Name MERROR = Name.get(Namespace.MATHML, "merror");
    Name MPADDED = Name.get(Namespace.MATHML, "mpadded");
    Name MENCLOSE = Name.get(Namespace.MATHML, "menclose");
    Name MACTION = Name.get(Namespace.MATHML, "maction");
    /**
     * MathUtil.lookupAttribute compares against MSTYLE and MATH to decide where inherited
     * attributes may come from.
     */
    Name MSTYLE = Name.get(Namespace.MATHML, "mstyle");
    Name MPHANTOM = Name.get(Namespace.MATHML, "mphantom");
    Name MFENCED = Name.get(Namespace.MATHML, "mfenced");
    Name MTR = Name.get(Namespace.MATHML, "mtr");
    Name MLABELEDTR = Name.get(Namespace.MATHML, "mlabeledtr");
    Name MFRAC = Name.get(Namespace.MATHML, "mfrac");
    Name MSUB = Name.get(Namespace.MATHML, "msub");
    Name MSUP = Name.get(Namespace.MATHML, "msup");
    Name MSUBSUP = Name.get(Namespace.MATHML, "msubsup");
    Name MUNDER = Name.get(Namespace.MATHML, "munder");
    Name MOVER = Name.get(Namespace.MATHML, "mover");
    Name MUNDEROVER = Name.get(Namespace.MATHML, "munderover");
    Name MMULTISCRIPTS = Name.get(Namespace.MATHML, "mmultiscripts");
    Name MSQRT = Name.get(Namespace.MATHML, "msqrt");
    Name MROOT = Name.get(Namespace.MATHML, "mroot");
    /**
     * In mmultiscripts, mprescripts separates the postscripts from the prescripts, and none fills
     * the place of a missing script.
     */
    Name MPRESCRIPTS = Name.get(Namespace.MATHML, "mprescripts");
    /**
     * A MathML element named "none", not to be confused with Namespace.NONE, the empty namespace
     * used for the attributes below.
     */
    Name NONE = Name.get(Namespace.MATHML, "none");
    Name MTABLE = Name.get(Namespace.MATHML, "mtable");
    Name MTD = Name.get(Namespace.MATHML, "mtd");
    Name MALIGNGROUP = Name.get(Namespace.MATHML, "maligngroup");
    Name MALIGNMARK = Name.get(Namespace.MATHML, "malignmark");
    Name SEMANTICS = Name.get(Namespace.MATHML, "semantics");

    // Attributes
    Name SELECTION = Name.get(Namespace.NONE, "selection");
    /**
     * MathUtil.parseForm maps this attribute's values prefix, infix and postfix to 0, 1 and 2; any
     * other value gives the caller's default.
     */
    Name FORM = Name.get(Namespace.NONE, "form");
    Name FENCE = Name.get(Namespace.NONE, "fence");
    Name SEPARATOR = Name.get(Namespace.NONE, "separator");
    /**
     * DEFAULT_THICKMATHSPACE equals the named space of code 5 in MathUtil.NAMED_SPACES, 5/18 em,
     * which namedSpaceToLength also returns for thickmathspace.
     */
    Name LSPACE = Name.get(Namespace.NONE, "lspace");
    Name RSPACE = Name.get(Namespace.NONE, "rspace");
    Name STRETCHY = Name.get(Namespace.NONE, "stretchy");
    Name SYMMETRIC = Name.get(Namespace.NONE, "symmetric");
    Name MAXSIZE = Name.get(Namespace.NONE, "maxsize");
    Name MINSIZE = Name.get(Namespace.NONE, "minsize");
    Name LARGEOP = Name.get(Namespace.NONE, "largeop");
    Name MOVABLELIMITS = Name.get(Namespace.NONE, "movablelimits");
    Name ACCENT = Name.get(Namespace.NONE, "accent");
    Name ACCENTUNDER = Name.get(Namespace.NONE, "accentunder");
    Name OPEN = Name.get(Namespace.NONE, "open");
    Name CLOSE = Name.get(Namespace.NONE, "close");
    Name SEPARATORS = Name.get(Namespace.NONE, "separators");
    /**
     * Mspace reads width, height and depth to size its box, with height taken above the baseline
     * and depth below it.
     */
    Name WIDTH = Name.get(Namespace.NONE, "width");
    Name HEIGHT = Name.get(Namespace.NONE, "height");
    Name DEPTH = Name.get(Namespace.NONE, "depth");
    Name LINETHICKNESS = Name.get(Namespace.NONE, "linethickness");
    Name BEVELLED = Name.get(Namespace.NONE, "bevelled");
    Name NUMALIGN = Name.get(Namespace.NONE, "numalign");
    Name DENOMALIGN = Name.get(Namespace.NONE, "denomalign");
    Name SUBSCRIPTSHIFT = Name.get(Namespace.NONE, "subscriptshift");
    Name SUPERSCRIPTSHIFT = Name.get(Namespace.NONE, "superscriptshift");
    /**
     * Math_ shows a math element as a block only when display is "block" after trimming, and
     * inline otherwise.
     */
    Name DISPLAY = Name.get(Namespace.NONE, "display");
    Name DISPLAYSTYLE = Name.get(Namespace.NONE, "displaystyle");
    Name LQUOTE = Name.get(Namespace.NONE, "lquote");
    Name RQUOTE = Name.get(Namespace.NONE, "rquote");
    Name INDEX = Name.get(Namespace.NONE, "index");
    Name ALT = Name.get(Namespace.NONE, "alt");
    /**
     * The MathML 2 style attributes mathvariant, mathsize, mathcolor and mathbackground sit next
     * to the older fontsize, fontfamily, fontweight, fontstyle, color and background attributes.
     */
    Name MATHVARIANT = Name.get(Namespace.NONE, "mathvariant");
    Name MATHSIZE = Name.get(Namespace.NONE, "mathsize");
    Name FONTSIZE = Name.get(Namespace.NONE, "fontsize");
    Name FONTFAMILY = Name.get(Namespace.NONE, "fontfamily");
    Name FONTWEIGHT = Name.get(Namespace.NONE, "fontweight");
    Name FONTSTYLE = Name.get(Namespace.NONE, "fontstyle");
    /**
     * Colors are read with MathUtil.parseColor, which accepts the 16 HTML names and the #rgb and
     * #rrggbb forms.
     */
    Name MATHCOLOR = Name.get(Namespace.NONE, "mathcolor");
    Name COLOR = Name.get(Namespace.NONE, "color");
    Name MATHBACKGROUND = Name.get(Namespace.NONE, "mathbackground");
    Name BACKGROUND = Name.get(Namespace.NONE, "background");
    /**
     * The script attributes are looked up with inheritance from an enclosing mstyle or math
     * element.
     */
    Name SCRIPTLEVEL = Name.get(Namespace.NONE, "scriptlevel");
    Name SCRIPTSIZEMULTIPLIER = Name.get(Namespace.NONE, "scriptsizemultiplier");
    Name SCRIPTMINSIZE = Name.get(Namespace.NONE, "scriptminsize");

    /** Default lspace and rspace of an operator: thickmathspace, 5/18em. */
    Length DEFAULT_THICKMATHSPACE = new Length(5.0/18, StyleValue.Type.LENGTH_EM);

    /** Default scriptminsize: 8pt. */
    Length DEFAULT_SCRIPTMINSIZE = new Length(8.0, StyleValue.Type.LENGTH_PT);
}
