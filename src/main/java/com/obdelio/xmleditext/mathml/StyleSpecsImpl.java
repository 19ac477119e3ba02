/*
 * Supplies editor style specs for MathML elements. findStyleSpec fills the single spec slot with
 * hidden tags, operator spacing from embellished-operator detection, fonts and colors from
 * mathvariant, color and background attributes (or their deprecated forms), and a font size. That
 * size is either given by mathsize or fontsize or derived from the script level along the path
 * from the nearest math ancestor. Non-MathML elements, comments and processing instructions get no
 * spec. Every setter writes into one reusable StyleValue field and stores that same object in the
 * spec, so a spec's values hold only until the next call on this instance rewrites them.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Comment;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.ProcessingInstruction;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.stylesheet.StyleSpec;
import com.obdelio.xmledit.stylesheet.StyleSpecs;
import com.obdelio.xmledit.stylesheet.StyleValue;
import com.obdelio.xmledit.view.NodeView;

import java.awt.Color;

final class StyleSpecsImpl implements StyleSpecs, Constants {
    /**
     * Each value object is created once and reused: its setter reinitialises it in place and
     * points the spec at it, so no StyleValue is allocated per element. yesValue and
     * transparentValue are assigned as they are and never reinitialised.
     */
    private StyleValue marginLeftValue = StyleValue.createLength(
        0.0, StyleValue.Type.LENGTH_PX);
    private StyleValue marginRightValue = StyleValue.createLength(
        0.0, StyleValue.Type.LENGTH_PX);
    private StyleValue backgroundColorValue = 
        StyleValue.createColor(Color.white);
    private StyleValue transparentValue =
        StyleValue.createIdentifier(StyleValue.Keyword.TRANSPARENT);
    private StyleValue colorValue =
        StyleValue.createColor(Color.black);
    private StyleValue fontFamilyValue =
        StyleValue.createString("MathML normal");
    private StyleValue fontStyleValue =
        StyleValue.createIdentifier(StyleValue.Keyword.NORMAL);
    private StyleValue fontWeightValue =
        StyleValue.createIdentifier(StyleValue.Keyword.NORMAL);
    private StyleValue fontAbsoluteSizeValue =
        StyleValue.createIdentifier(StyleValue.Keyword.MEDIUM);
    private StyleValue fontSizeValue =
        StyleValue.createLength(12.0, StyleValue.Type.LENGTH_PT);
    private StyleValue fontPercentSizeValue =
        StyleValue.createPercentage(100.0);
    private StyleValue yesValue =
        StyleValue.createIdentifier(StyleValue.Keyword.YES);

    /**
     * Gives access to the document view, used to find the math element's view, and to the default
     * style, whose font size is one of the fallback base sizes.
     */
    private StyledViewFactory viewFactory;
	
    /**
     * Read only in setIntrinsicFontSize, as the base size when the nearest math element has no
     * view at all; zero or a negative value falls through to the default style size.
     */
    int lastMathFontSize;
    /**
     * Holds the latest embellished-operator detection. setIntrinsicFontSize reads its largeop
     * flag, which relies on findStyleSpec running detection before it calls down to the size code.
     */
    EmbellishedOp lastEmbellishedOp;

    public StyleSpecsImpl(StyledViewFactory viewFactory) {
        this.viewFactory = viewFactory;
    }
    
    /**
     * The caller supplies the spec in oneSpec[0]. Returns 0 and leaves it untouched when the
     * element is outside the MathML namespace, and 1 otherwise, even when hideTags is the only
     * thing set.
     */
    public int findStyleSpec(Element element, StyleSpec[] oneSpec) {
        Name name = element.getName();

        if (name.namespace != Namespace.MATHML) {
            return 0;
        }

        StyleSpec spec = oneSpec[0];

        // always!
        spec.hideTags = yesValue;

        // Margins go only on the element that is itself the operator of the detected embellished
        // operator, not on a wrapper around it. A space of zero or less sets no margin, so the
        // spec keeps whatever margin it already had.
        if (EmbellishedOp.canDetect(name)) {
            lastEmbellishedOp = EmbellishedOp.detect(element);

            if (lastEmbellishedOp != null &&
                lastEmbellishedOp.opElement == element) {
                
                if (lastEmbellishedOp.lspace.value > 0.0) {
                    setMarginLeft(
                        spec, lastEmbellishedOp.lspace.value,
                        lastEmbellishedOp.lspace.unit);
                }
                if (lastEmbellishedOp.rspace.value > 0.0) {
                    setMarginRight(
                        spec, lastEmbellishedOp.rspace.value,
                        lastEmbellishedOp.rspace.unit);
                }
            }
        }

        if (name == MI || name == MN || name == MO ||
            name == MS || name == MTEXT) {
            setTextStyles(element, spec);

            // An mi whose text totals at most one character, such as "x", is italicised unless
            // mathvariant is present, while "sin" has three and stays upright. Because this runs
            // after setTextStyles, it overrides a deprecated fontstyle="normal".
            if (name == MI && isVariable(element) && 
                MathUtil.lookupAttribute(element, MATHVARIANT) == null) {
                setFontStyle(spec, StyleValue.Keyword.ITALIC);
            }

            // mathsize takes precedence over the deprecated fontsize.
            String value = MathUtil.lookupAttribute(element, MATHSIZE);

            if (value == null) {
                value = MathUtil.lookupAttribute(element, FONTSIZE);
            }

            // With neither attribute, the size comes from the script-level rules. Otherwise small,
            // normal and big map to absolute keywords. Any other value is parsed as a length: a
            // PERCENTAGE unit gives a relative size and any other unit a fixed one. A null parse
            // result sets no size.
            if (value == null) {
                setIntrinsicFontSize(element, spec);
            } else {
                value = value.trim();

                if ("small".equals(value)) {
                    setFontAbsoluteSize(spec, StyleValue.Keyword.SMALL);
                } else if ("normal".equals(value)) {
                    setFontAbsoluteSize(spec, StyleValue.Keyword.MEDIUM);
                } else if ("big".equals(value)) {
                    setFontAbsoluteSize(spec, StyleValue.Keyword.LARGE);
                } else {
                    Length length = MathUtil.parseLength(
                        value, 1e-6, Double.NaN, null);

                    if (length != null) {
                        if (length.unit == StyleValue.Type.PERCENTAGE) {
                            setFontPercentSize(spec, length.value);
                        } else {
                            setFontSize(spec, length.value, length.unit);
                        }
                    }
                }
            }
        } else if (name == MSTYLE) {
            // mstyle gets fonts and colors but no font size here. Its scriptlevel and related
            // attributes act only through setIntrinsicFontSize on the tokens below it.
            setTextStyles(element, spec);
        } else if (name == MGLYPH) {
            // Supported even if deprecated!

            String fontFamily = element.getAttribute(FONTFAMILY);

            // The trimmed fontfamily is used as written, unlike setTextStyles, which maps it
            // through MathUtil.toMathMLFontFamily.
            if (fontFamily != null) {
                setFontFamily(spec, fontFamily.trim());
            }
        }

        return 1;
    }

    /**
     * Sums the text length of direct text children only. Text inside child elements is not
     * counted. An empty element totals 0, so it also counts as a variable.
     */
    private static boolean isVariable(Element element) {
        int count = 0;
        Node child = element.getFirstChild();

        while (child != null) {
            if (child.getType() == Node.Type.TEXT) {
                count += ((Text) child).getTextLength();
            }

            child = child.getNextSibling();
        }

        return (count <= 1);
    }

    /**
     * Without mathvariant, each deprecated attribute applies only when present, and for weight and
     * style only for bold, italic or normal; other values leave the spec as it was. With
     * mathvariant, family, style and weight are all set together, starting from MathML normal,
     * normal and normal. An unknown variant therefore resets all three, and "bold-fraktur" gives
     * MathML fraktur, bold weight and normal style.
     */
    private boolean setTextStyles(Element element, StyleSpec spec) {
        boolean fontAttributesUsed = true;

        String value = element.getAttribute(MATHVARIANT);

        if (value == null) {
            // Deprecated fontfamily, fontweight and fontstyle attributes
            // may be used.

            value = element.getAttribute(FONTFAMILY);
            if (value != null) {
                setFontFamily(spec, MathUtil.toMathMLFontFamily(value.trim()));
            }

            value = element.getAttribute(FONTWEIGHT);
            if (value != null) {
                value = value.trim();
                if ("bold".equals(value)) {
                    setFontWeight(spec, StyleValue.Keyword.BOLD);
                } else if ("normal".equals(value)) {
                    setFontWeight(spec, StyleValue.Keyword.NORMAL);
                }
            }

            value = element.getAttribute(FONTSTYLE);
            if (value != null) {
                value = value.trim();
                if ("italic".equals(value)) {
                    setFontStyle(spec, StyleValue.Keyword.ITALIC);
                } else if ("normal".equals(value)) {
                    setFontStyle(spec, StyleValue.Keyword.NORMAL);
                }
            }
        } else {
            String fontFamilyForSure = "MathML normal";
            StyleValue.Keyword fontStyleForSure = StyleValue.Keyword.NORMAL;
            StyleValue.Keyword fontWeightForSure = StyleValue.Keyword.NORMAL;

            value = value.trim();

            if ("normal".equals(value)) {
            } else if ("bold".equals(value)) {
                fontWeightForSure = StyleValue.Keyword.BOLD;
            } else if ("italic".equals(value)) {
                fontStyleForSure = StyleValue.Keyword.ITALIC;
            } else if ("bold-italic".equals(value)) {
                fontWeightForSure = StyleValue.Keyword.BOLD;
                fontStyleForSure = StyleValue.Keyword.ITALIC;
            } else if ("double-struck".equals(value)) {
                fontFamilyForSure = "MathML double-struck";
            } else if ("bold-fraktur".equals(value)) {
                fontFamilyForSure = "MathML fraktur";
                fontWeightForSure = StyleValue.Keyword.BOLD;
            } else if ("script".equals(value)) {
                fontFamilyForSure = "MathML script";
            } else if ("bold-script".equals(value)) {
                fontFamilyForSure = "MathML script";
                fontWeightForSure = StyleValue.Keyword.BOLD;
            } else if ("fraktur".equals(value)) {
                fontFamilyForSure = "MathML fraktur";
            } else if ("sans-serif".equals(value)) {
                fontFamilyForSure = "MathML sans-serif";
            } else if ("bold-sans-serif".equals(value)) {
                fontFamilyForSure = "MathML sans-serif";
                fontWeightForSure = StyleValue.Keyword.BOLD;
            } else if ("sans-serif-italic".equals(value)) {
                fontFamilyForSure = "MathML sans-serif";
                fontStyleForSure = StyleValue.Keyword.ITALIC;
            } else if ("sans-serif-bold-italic".equals(value)) {
                fontFamilyForSure = "MathML sans-serif";
                fontWeightForSure = StyleValue.Keyword.BOLD;
                fontStyleForSure = StyleValue.Keyword.ITALIC;
            } else if ("monospace".equals(value)) {
                fontFamilyForSure = "MathML monospace";
            }

            setFontFamily(spec, fontFamilyForSure);
            setFontStyle(spec, fontStyleForSure);
            setFontWeight(spec, fontWeightForSure);
        }

        // mathcolor wins over color, and mathbackground over background. Inside an mphantom
        // neither colors nor backgrounds are set. A color is applied only when MathUtil.parseColor
        // returns non-null. "transparent" is matched before parsing and maps to the transparent
        // keyword value.
        value = element.getAttribute(MATHCOLOR);
        if (value == null) {
            value = element.getAttribute(COLOR);
        }

        String backgroundValue = element.getAttribute(MATHBACKGROUND);
        if (backgroundValue == null) {
            backgroundValue = element.getAttribute(BACKGROUND);
        }

        if ((value != null || backgroundValue != null) && !isPhantom(element)) {
            Color color = MathUtil.parseColor(value, null);
            if (color != null) {
                setColor(spec, color);
            }

            if (backgroundValue != null) {
                backgroundValue = backgroundValue.trim();

                if ("transparent".equals(backgroundValue)) {
                    setBackgroundColor(spec, null);
                } else {
                    color = MathUtil.parseColor(backgroundValue, null);
                    if (color != null) {
                        setBackgroundColor(spec, color);
                    }
                }
            }
        }

        return fontAttributesUsed;
    }

    /**
     * Tests the element itself and its ancestors up to the nearest math element. An mphantom above
     * that math element, or no mphantom at all, gives false.
     */
    private static boolean isPhantom(Element element) {
        while (element != null) {
            Name name = element.getName();

            if (name == MATH) {
                break;
            }

            if (name == MPHANTOM) {
                return true;
            }

            element = element.getParentElement();
        }

        return false;
    }
        
    /**
     * Sets a whole-point size for a token with no explicit size. It sets nothing for the math
     * element itself or for an element with no math ancestor. It starts from the math view's
     * display mode and size, walks down the ancestor path applying script-level rules, then scales
     * by scriptsizemultiplier per level and clamps to scriptminsize.
     */
    private void setIntrinsicFontSize(Element element, StyleSpec spec) {
        Element topMath = null; // root <math> ancestor of element
        int level = 0; // 0..
        Element current = element;

        while (current != null) {
            if (current.getName() == MATH) {
                topMath = current;
                break;
            }

            // level counts the element and each ancestor below the math element: mi in msup in
            // mrow in math gives 3.
            level++;
            current = current.getParentElement();
        }

        if (topMath == null || level == 0) {
            return;
        }

        // To allow going DOWN from the root <math>.
        Element[] parentPath = new Element[level];
        current = element;

        while (true) {
            if (current.getName() == MATH) {
                break;
            }

            // Filled from the end, so parentPath[0] is the math element's child and
            // parentPath[level-1] is the element itself. This walk stops at the same math element,
            // so exactly level slots are written.
            parentPath[--level] = current;
            current = current.getParentElement();
        }

        NodeView topMathView = viewFactory.getDocumentView().
            getNodeView(topMath);

        boolean displayStyle = false;
        double fontSize = 0;
            
        // A Math_ view supplies its laid-out display mode and size. Otherwise display comes from
        // display="block", and the base size from lastMathFontSize only when there is no view at
        // all and it is positive. A view of any other type always uses the default style size.
        if (topMathView != null && topMathView instanceof Math_ ) {
            Math_ math = (Math_) topMathView;

            displayStyle = !math.isInlineDisplay();
            fontSize = math.getStyle().fontSpec.size;
        } else {
            String value = topMath.getAttribute(DISPLAY);
            displayStyle = value != null && "block".equals(value.trim());

            if (topMathView == null && lastMathFontSize > 0) {
                fontSize = lastMathFontSize;
            } else {
                fontSize = viewFactory.getDefaultStyle().fontSpec.size;
            }
        }

        int scriptLevel = 0; // relative to fontSize of root <math> ancestor
            
        // These defaults hold until an mstyle on the path overrides them; 0.71 is the per-level
        // size factor.
        double scriptSizeMultiplier = 0.71;
        Length scriptMinSize = Constants.DEFAULT_SCRIPTMINSIZE;

        // Going DOWN...
        Element parent = topMath;
        Name parentName = MATH;

        for (int i = 0; i < parentPath.length; i++) {
            current = parentPath[i];
            Name name = current.getName();

            // Each rule judges the current element by its position in its parent. In display math
            // > mfrac > mfrac > mi, the outer fraction's children only drop out of display style,
            // and the inner fraction's children go up one level.
            if (parentName == MFRAC) {
                if (displayStyle) {
                    displayStyle = false;
                } else {
                    scriptLevel++;
                }
            } else if (parentName == MROOT &&
                       parent.indexOfChildElement(current) == 1) {

                // degree is script size

                displayStyle = false;
                // With the default multiplier, the degree ends at 0.71 × 0.71 ≈ 0.50 of the
                // radicand's size.
                scriptLevel += 2;
            } else if ((parentName == MSUB ||
                        parentName == MSUP ||
                        parentName == MSUBSUP ||
                        parentName == MMULTISCRIPTS) &&
                       parent.indexOfChildElement(current) >= 1) {

                // base's siblings are in script size

                displayStyle = false;
                scriptLevel++;
            } else if (parentName == MUNDER &&
                       parent.indexOfChildElement(current) == 1) {

                displayStyle = false;

                // An under- or over-script goes up a level only when lookupAccent reports it is
                // not an accent; display style is turned off either way. In munderover, index 1 is
                // checked against accentunder and any later index against accent.
                if (!Munderover.lookupAccent(parent, ACCENTUNDER, current)) {
                    scriptLevel++;
                }
            } else if (parentName == MOVER &&
                       parent.indexOfChildElement(current) == 1) {

                displayStyle = false;

                if (!Munderover.lookupAccent(parent, ACCENT, current)) {
                    scriptLevel++;
                }
            } else if (parentName == MUNDEROVER) {
                int childIndex = parent.indexOfChildElement(current);
                if (childIndex >= 1) {
                    displayStyle = false;

                    if ((childIndex == 1 && 
                         !Munderover.lookupAccent(parent, ACCENTUNDER, 
                                                  current)) ||
                        (childIndex > 1 &&
                         !Munderover.lookupAccent(parent, ACCENT, current))) {

                            scriptLevel++;
                    }
                }
            }

            // mstyle attributes are read after the rule for the mstyle's own position, so they
            // override it and carry down to the rest of the path.
            if (name == MSTYLE) {
                String value = current.getAttribute(SCRIPTLEVEL);
                if (value != null) {
                    value = value.trim();

                    // With sign 0 the level is absolute: "2" sets 2, "+2" adds 2 and "-1"
                    // subtracts 1. A value that fails to parse, or parses negative as "--1" does,
                    // leaves parsedLevel at -1 and is ignored.
                    int sign = 0;

                    if (value.startsWith("-")) {
                        value = value.substring(1);
                        sign = -1;
                    } else if (value.startsWith("+")) {
                        value = value.substring(1);
                        sign = 1;
                    }

                    // 0..
                    int parsedLevel = -1;
                    try {
                        parsedLevel = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        // ignore
                    }

                    if (parsedLevel >= 0) {
                        switch (sign) {
                        case -1:
                            scriptLevel -= parsedLevel;
                            break;
                        case 1:
                            scriptLevel += parsedLevel;
                            break;
                        default:
                            scriptLevel = parsedLevel;
                            break;
                        }
                    }
                }

                displayStyle = MathUtil.parseBoolean(
                    current.getAttribute(DISPLAYSTYLE), displayStyle);

                scriptSizeMultiplier = MathUtil.parseDouble(
                    current.getAttribute(SCRIPTSIZEMULTIPLIER), 1e-6, 1.0,
                    scriptSizeMultiplier);

                scriptMinSize = MathUtil.parseLength(
                    current.getAttribute(SCRIPTMINSIZE), 1e-6, Double.NaN,
                    scriptMinSize);
            } else if (name == MTABLE) {
                // mtable passes false where mstyle passes the inherited displayStyle, so display
                // style above a table is not carried into it.
                displayStyle = MathUtil.parseBoolean(
                    current.getAttribute(DISPLAYSTYLE), false);
            }

            // Advances parent and parentName so the next path element is judged by its position in
            // this one.
            parent = current;
            parentName = name;
        }

        double fontSize2 = fontSize;

        // The enlargement is 4 points and is added before script scaling, so a large operator at
        // level 1 goes from 12 to 16 and then to 16 × 0.71 = 11.36.
        if (displayStyle && element.getName() == MO && 
            lastEmbellishedOp != null && lastEmbellishedOp.largeop) {
            // Large operators are enlarged in display style.
            fontSize2 += 5.0 - 1;
        }
        
        // fontSize2 is divided by the multiplier once per negative level and multiplied once per
        // positive level, while fontSize trails one step behind. With a 12pt base, level 2 and
        // 0.71, fontSize2 goes 8.52 then 6.0492, and fontSize ends at 8.52. At level 0 both stay
        // at the base.
        if (scriptLevel < 0) {
            for (int i = 0, n = -scriptLevel; i < n; ++i) {
                // fontSize keeps the size of the previous level.
                fontSize = fontSize2;
                fontSize2 /= scriptSizeMultiplier;
            }
        } else if (scriptLevel > 0) {
            for (int i = 0; i < scriptLevel; ++i) {
                fontSize = fontSize2;
                fontSize2 *= scriptSizeMultiplier;
            }
        }

        // fontSize now holds the size one level above the final one, and that size is the em basis
        // for scriptminsize. lengthToPoints returns -1 for units it does not handle, so the
        // minFontSize > 0.0 test then skips the clamp.
        double minFontSize = lengthToPoints(scriptMinSize, fontSize);

        // Continuing the example, a scriptminsize of 8pt raises 6.0492 to 8, while 0.5em gives 0.5
        // × 8.52 = 4.26 and leaves it. The clamp applies at every level, including 0 and negative
        // ones.
        if (minFontSize > 0.0) {
            // Font size obtained so far is smaller than scriptminsize?
            if (fontSize2 < minFontSize) {
                fontSize2 = minFontSize;
            }
        }

        // Math.rint rounds to the nearest integer with ties to even, so 8.5 becomes 8 and 6.0492
        // becomes 6.
        setFontSize(spec, (int) Math.rint(fontSize2), StyleValue.Type.LENGTH_PT);
    }
    
    /**
     * Converts at 72 points per inch: cm by 2.54, mm by 25.4, and px at 96 per inch, so 12px gives
     * 9pt; a pica is 12pt. Percent and em scale emSize, so 50% of 8.52 gives 4.26.
     */
    private static double lengthToPoints(Length length, double emSize) {    	
        switch (length.unit) {
        case LENGTH_PT:
            return length.value;
        case PERCENTAGE:
            return (emSize * length.value) / 100.0;
        case LENGTH_EM:
            return length.value * emSize;
        case LENGTH_CM:
            return (length.value / 2.54) * 72.0;
        case LENGTH_IN:
            return length.value * 72.0;
        case LENGTH_MM:
            return (length.value / 25.4) * 72.0;
        case LENGTH_PX:
            return length.value * 72.0 / 96.0;
        case LENGTH_EX:
            // 1ex is approximated as half an em.
            return length.value * emSize / 2;
        case LENGTH_PC:
            return length.value * 12;
        }

        return -1;
    }
    
    /**
     * null maps to the shared transparent keyword value. Otherwise the reusable color value is
     * updated in place, so every spec pointing at it sees the new color.
     */
    private void setBackgroundColor(StyleSpec spec, Color color) {
        if (color == null) {
            spec.backgroundColor = transparentValue;
        } else {
            backgroundColorValue.color = color;
            spec.backgroundColor = backgroundColorValue;
        }
    }

    private void setMarginLeft(StyleSpec spec, double value,
                               StyleValue.Type unit) {
        marginLeftValue.initLength(value, unit);
        spec.marginLeft = marginLeftValue;
    }

    private void setMarginRight(StyleSpec spec, double value, 
                                StyleValue.Type unit) {
        marginRightValue.initLength(value, unit);
        spec.marginRight = marginRightValue;
    }

    private void setColor(StyleSpec spec, Color color) {
        colorValue.color = color;
        spec.color = colorValue;
    }

    private void setFontFamily(StyleSpec spec, String fontFamily) {
        fontFamilyValue.initString(fontFamily);
        spec.fontFamily = fontFamilyValue;
    }

    private void setFontStyle(StyleSpec spec, StyleValue.Keyword keyword) {
        fontStyleValue.initIdentifier(keyword);
        spec.fontStyle = fontStyleValue;
    }

    private void setFontWeight(StyleSpec spec, StyleValue.Keyword keyword) {
        fontWeightValue.initIdentifier(keyword);
        spec.fontWeight = fontWeightValue;
    }

    /**
     * setFontSize, setFontPercentSize and setFontAbsoluteSize each put a different reused object
     * into spec.fontSize, so the last one called for an element decides which kind of size it has.
     */
    private void setFontSize(StyleSpec spec, double value,
                             StyleValue.Type unit) {
        fontSizeValue.initLength(value, unit);
        spec.fontSize = fontSizeValue;
    }

    private void setFontPercentSize(StyleSpec spec, double percent) {
        fontPercentSizeValue.initPercentage(percent);
        spec.fontSize = fontPercentSizeValue;
    }

    private void setFontAbsoluteSize(StyleSpec spec, StyleValue.Keyword size) {
        fontAbsoluteSizeValue.initIdentifier(size);
        spec.fontSize = fontAbsoluteSizeValue;
    }

    /**
     * Comments get no style; nothing is written to the spec.
     */
    public boolean findStyleSpec(Comment comment, StyleSpec spec) {
        return false;
    }

    /**
     * Processing instructions likewise get no style.
     */
    public boolean findStyleSpec(ProcessingInstruction pi, StyleSpec spec) {
        return false;
    }
}
