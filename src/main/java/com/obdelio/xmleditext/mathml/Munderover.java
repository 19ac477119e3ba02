/*
 * Lays out a base with an optional script under it and one over it, stacked vertically and
 * centered on the widest part; the isSub and isSup flags passed by subclasses choose which scripts
 * exist. Display style is worked out once at construction by walking down from the enclosing math
 * element. A base that is a stretchy operator with movable limits, outside display style, is
 * handed to the MsubsupBase layout instead. Horizontally stretchy children among the base and
 * scripts are stretched to a common width, and stretchOp repeats the same placement when this
 * element is itself stretched as an operator.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledgadget.Styled;
import com.obdelio.xmledit.styledgadget.TextLines;
import com.obdelio.xmledit.styledview.StyledViewFactory;

class Munderover extends MsubsupBase
{
    // displaystyle of the element this view represents.
    private boolean displaystyle;

    public Munderover(Element element, Style style,
                      EmbellishedOp op, StyledViewFactory viewFactory)
    {
        // Both an under and an over script.
        this(true, true, element, style, op, viewFactory);
    }

    protected Munderover(boolean isSub, boolean isSup,
                         Element element, Style style,
                         EmbellishedOp op, StyledViewFactory viewFactory)
    {
        super(isSub, isSup, element, style, op);

        // Set only here, so later attribute changes on ancestors reach this value only when a new
        // view is built.
        displaystyle = isDisplaystyle(element);
    }

    private static final boolean isDisplaystyle(Element element)
    {
        // Computes displaystyle by walking down from the enclosing <math>
        // element to this element.

        Element math = null;
        // Counts element and each ancestor below math; for math > mrow > munderover, count ends at
        // 2.
        int count = 0; // # elements between element and math

        for (Element node = element; node != null; node = node.getParentElement()) {
            if (node.getName() == MATH) {
                math = node;
                break;
            }

            ++count;
        }

        // Without a math ancestor, or for the math element itself, display style is off.
        if (math == null || count == 0) {
            // Not inside a <math> element or is the <math> element itself.
            return false;
        }

        // Filled from the end, so index 0 is the child of math and the last slot is element:
        // [mrow, munderover] in the example above.
        Element[] ancestors = new Element [count];
        for (Element e = element; e.getName() != MATH; e = e.getParentElement()) {
            ancestors[--count] = e;
        }

        // Our starting point is the 'display' attribute of the <math>
        // element.
        String value = math.getAttribute(DISPLAY);
        // Only a display value of block, ignoring surrounding spaces, starts in display style.
        boolean displaystyle = (value != null && "block".equals(value.trim()));

        Element parent = math;
        Name parentName = MATH;

        // Each step first applies the rule for the parent's kind to this child, then lets an
        // mstyle or mtable child reset the value for its descendants. Example: an munderover that
        // is the second child of an msub inside block math gets false, while as the first child it
        // keeps true.
        for (int i = 0; i < ancestors.length; ++i) {
            Element e = ancestors[i];
            final Name name = e.getName();

            if (parentName == MFRAC) {
                // Numerator and denominator are displaystyle=false
                if (displaystyle) {
                    displaystyle = false;
                }
            }
            else if (parentName == MROOT ||
                     parentName == MSUB || parentName == MSUP ||
                     parentName == MSUBSUP || parentName == MMULTISCRIPTS ||
                     parentName == MUNDER || parentName == MOVER ||
                     parentName == MUNDEROVER) {
                // All arguments but the first are displaystyle=false
                if (parent.indexOfChildElement(e) >= 1) {
                    displaystyle = false;
                }
            }

            if (name == MSTYLE) {
                // Only displaystyle is taken into account.
                value = e.getAttribute(DISPLAYSTYLE);
                // The inherited value is the fallback passed to parseBoolean.
                displaystyle = MathUtil.parseBoolean(value, displaystyle);
            }
            else if (name == MTABLE) {
                // A table is displaystyle=false unless it's explicitly
                // specified.
                value = e.getAttribute(DISPLAYSTYLE);
                // Here false is the fallback instead of the inherited value.
                displaystyle = MathUtil.parseBoolean(value, false);
            }

            // The current element becomes the parent for the next step down.
            parent = e;
            parentName = name;
        }

        return displaystyle;
    }

    protected void layoutContent()
    {
        // At least one child is required: the first one is the base.
        Gadget base = children[0];

        // A base having movable limits, when not in displaystyle, is laid
        // out like subscripts/superscripts.
        if (base instanceof StretchyOp && ((StretchyOp) base).hasMovablelimits() &&
            !displaystyle) {
            // MsubsupBase places the scripts like subscripts and superscripts.
            super.layoutContent();
            return;
        }

        Element underElement = null;
        Element overElement = null;

        Gadget under = null;
        Gadget over = null;

        // Index of the first child past the base and scripts: 2 with one script, 3 with both.
        int firstScriptChild = 2; // Unless there's no "under".

        // Lookup under, if any.
        if (isSub) {
            // The element child and the gadget child are fetched separately; while the gadget is
            // still missing, under or over stays null.
            underElement = element.getChildElement(1);
            if (children.length >= 2) {
                under = children[1];
            }

            if (isSup) {
                overElement = element.getChildElement(2);
                if (children.length >= 3) {
                    over = children[2];
                }

                firstScriptChild = 3;
            }
        }
        else if (isSup) {
            overElement = element.getChildElement(1);
            if (children.length >= 2) {
                over = children[1];
            }
        }

        // For example, an munder with three children sends child 2 off-screen.
        for (int i = firstScriptChild; i < children.length; ++i) {
            final Gadget script = children[i];

            // Extra children are moved out of sight.
            script.y = -1000000;
            script.x = -1000000;
        }

        // Target width for every horizontally stretchy child among the base and scripts.
        int size = computeStretchX(firstScriptChild);

        // The i < children.length guard covers a script gadget that is not there yet.
        for (int i = 0; i < firstScriptChild && i < children.length; ++i) {
            StretchyOp stretchyOp = toStretchXOp(children[i]);
            if (stretchyOp != null) {
                stretchyOp.stretchOp(size, -1, -1);
            }
        }

        doLayoutContent(base, under, underElement, over, overElement);
    }

    /**
     * Returns the gadget as a StretchyOp only if it stretches horizontally, else null.
     */
    private static final StretchyOp toStretchXOp(Gadget gadget)
    {
        if (!(gadget instanceof StretchyOp)) {
            return null;
        }

        StretchyOp stretchyOp = (StretchyOp) gadget;
        if (!stretchyOp.isStretchX()) {
            return null;
        }

        return stretchyOp;
    }

    private int computeStretchX(int count)
    {
        // A script still missing while the element is edited is not counted.
        count = Math.min(count, children.length);
        // If every counted child is horizontally stretchy, each is reset to its natural width and
        // the widest is used; otherwise the widest non-stretchy child sets the size. Example: a
        // stretchy arrow base with scripts 40 and 25 wide gives 40. With nothing counted, the
        // result is 0.
        int stretchyCount = 0;
        for (int i = 0; i < count; ++i) {
            if (toStretchXOp(children[i]) != null) {
                ++stretchyCount;
            }
        }

        boolean fullyStretchyBase = (stretchyCount == count);
        int size = 0;

        int stretchyMaxWidth = 0;

        for (int i = 0; i < count; ++i) {
            Gadget gadget = children[i];
            StretchyOp stretchyOp = toStretchXOp(gadget);

            if (stretchyOp != null) {
                // When all the children are stretchy, use their natural
                // widths.
                if (fullyStretchyBase) {
                    // -1 for all three asks for no particular size, so the width read next is the
                    // natural one.
                    stretchyOp.stretchOp(-1, -1, -1);
                    stretchyMaxWidth = Math.max(stretchyMaxWidth, gadget.width);
                }
            }
            else {
                size = Math.max(size, gadget.width);
            }
        }

        if (fullyStretchyBase) {
            size = stretchyMaxWidth;
        }

        return size;
    }

    private void doLayoutContent(Gadget base,
                                 Gadget under, Element underElement,
                                 Gadget over, Element overElement)
    {
        // Builds the stack top-down: base at 0, under below it, then the over script inserted
        // above with everything shifted down. Example: base 20 by 10, over 30 by 6, leading 2, no
        // accent: dh is 8, height 18, base.y 8, width 30, base.x 5.
        base.y = 0;
        base.x = 0;

        width = base.width;
        height = base.height;
        axis = -1;
        baseLine = -1;

        if (base instanceof TextLines) {
            baseLine = ((TextLines) base).getFirstBaseLine();
            if (base instanceof MathTextLines) {
                axis = ((MathTextLines) base).getAxis();
            }
        }

        Style baseStyle = ((Styled) base).getStyle();
        // The gap between parts is the leading of the base's font; the cast requires the base to
        // be Styled.
        final int groupSpace = getFontMetrics(baseStyle.fontSpec.font).getLeading();

        if (under != null) {
            width = Math.max(width, under.width);

            // An accent is placed without gap.
            int gap = groupSpace;
            if (underElement != null &&
                lookupAccent(element, ACCENTUNDER, underElement)) {
                gap = 0;
            }

            // The under script starts below the base plus the gap.
            under.y = height + gap;
            height += gap + under.height;
        }

        if (over != null) {
            width = Math.max(width, over.width);

            over.y = 0;

            int gap = groupSpace;
            if (overElement != null &&
                lookupAccent(element, ACCENT, overElement)) {
                gap = 0;
            }

            // dh is the total height added above the base; the base, baseline, axis and under
            // script all move down by it.
            final int dh = gap + over.height;
            height += dh;

            base.y += dh;

            // An unknown (-1) baseline or axis stays -1 rather than being shifted.
            if (baseLine >= 0) {
                baseLine += dh;
            }
            if (axis >= 0) {
                axis += dh;
            }

            if (under != null) {
                under.y += dh;
            }
        }

        // Integer division leaves any odd pixel on the right; for example, width 31 and base 20
        // give x 5.
        if (width != base.width) {
            base.x = (width - base.width) / 2;
        }

        if (under != null) {
            under.x = (width - under.width) / 2;
        }

        if (over != null) {
            over.x = (width - over.width) / 2;
        }
    }

    public static final boolean lookupAccent(Element ancestor, Name accentName,
                                             Element markElement)
    {
        // 1. Lookup ancestor's accent attribute, if any.
        String value = MathUtil.lookupAttribute(ancestor, accentName);
        // An accent attribute value found through MathUtil.lookupAttribute on ancestor decides
        // first, with false as the parse fallback.
        if (value != null) {
            return MathUtil.parseBoolean(value, false);
        }

        // 2. Detect an <mo> that starts markElement.
        EmbellishedOp op = EmbellishedOp.detect(markElement);
        // Otherwise the script's own operator decides, but only when markElement is itself the
        // core operator found by EmbellishedOp.detect.
        if (op != null && op.opElement == markElement) {
            return op.accent;
        }

        return false;
    }

    /**
     * Stretches this element as an embellished operator by stretching its base and redoing the
     * stacking.
     */
    public void stretchOp(int opWidth, int opAscent, int opDescent)
    {
        boolean stretchX = isStretchX();
        boolean stretchY = isStretchY();

        // If this element stretches in neither direction, it is simply laid out normally.
        if (!stretchX && !stretchY) {
            layout(1, 1, true);
            return;
        }

        // Symmetric to the start of layoutContent().

        StretchyOp base = null;
        Gadget operator = null;

        // The base takes the stretch only when it is a StretchyOp stretching in exactly the same
        // directions as this element; otherwise a normal layout is done.
        if (children.length > 0) {
            operator = children[0];

            if (operator instanceof StretchyOp) {
                StretchyOp op = (StretchyOp) operator;

                if (op.isStretchX() == stretchX &&
                    op.isStretchY() == stretchY) {
                    base = op;
                }
            }
        }

        if (base == null) {
            layout(1, 1, true);
            return;
        }

        // Same movable-limits fallback as layoutContent, here through the MsubsupBase stretchOp.
        if (base.hasMovablelimits() && !displaystyle) {
            super.stretchOp(opWidth, opAscent, opDescent);
            return;
        }

        // Same as in layoutContent().

        Element underElement = null;
        Element overElement = null;

        Gadget under = null;
        Gadget over = null;

        int firstScriptChild = 2; // Unless there's no "under".

        if (isSub) {
            underElement = element.getChildElement(1);
            if (children.length >= 2) {
                under = children[1];
            }

            if (isSup) {
                overElement = element.getChildElement(2);
                if (children.length >= 3) {
                    over = children[2];
                }

                firstScriptChild = 3;
            }
        }
        else if (isSup) {
            overElement = element.getChildElement(1);
            if (children.length >= 2) {
                over = children[1];
            }
        }

        // -1 in a direction passes no size for it to the base.
        int size = -1;
        int ascent = -1;
        int descent = -1;

        // A positive requested width wins; otherwise the width is computed from the base and
        // scripts as in layoutContent.
        if (stretchX) {
            if (opWidth > 0) {
                size = opWidth;
            }
            else {
                size = computeStretchX(firstScriptChild);
            }
        }

        if (stretchY) {
            // A vertical size is forwarded only when opAscent + opDescent is positive; otherwise -1
            // means no size given.
            if (opAscent + opDescent > 0) {
                ascent = opAscent;
                descent = opDescent;
            }
        }

        // Only the base is stretched here; doLayoutContent then stacks it with the scripts.
        base.stretchOp(size, ascent, descent);

        doLayoutContent(operator, under, underElement, over, overElement);
    }
}
