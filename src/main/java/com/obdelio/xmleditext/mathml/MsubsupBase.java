package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledgadget.Styled;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Lays out a base (child 0) followed by a subscript and/or a superscript (children 1 and 2, in
 * this order when both exist). The scripts are shifted down/up from the base's baseline by
 * amounts derived from the font size; bases and scripts taller than their font push them
 * further out, and the two scripts are kept a minimum gap apart.
 */
class MsubsupBase extends MathElementView implements StretchyOp {
    /** Superscript and subscript baseline shifts, in ems of this view's font. */
    private static final float SUP_SHIFT = 0.38f;
    private static final float SUB_SHIFT = 0.2f;
    /** Minimum gap between the subscript and the superscript, in ems. */
    private static final float SCRIPT_GAP = 0.16f;
    /** Approximate height of the ink above the baseline, in ems of the script's font. */
    private static final float INK_ASCENT = 0.7f;

    protected final boolean isSub;
    protected final boolean isSup;

    /**
     * Same bit layout as OpDictionary.Entry flags; zero when there is no embellished operator.
     */
    private short flags;

    /** Values returned by Msubsup.getShift: >0 pixels, <0 negated percentage, 0 unset. */
    private int subscriptshift;
    private int superscriptshift;

    protected MsubsupBase(boolean isSub, boolean isSup, Element element,
            Style style, EmbellishedOp embellishedOp) {
        super(element, style);
        this.isSub = isSub;
        this.isSup = isSup;

        if (embellishedOp != null) {
            flags = embellishedOp.getFlags();
        }

        // The shift attributes are read once, with this view's font, and reused on every layout.
        FontMetrics fm = getFontMetrics(style.fontSpec.font);
        subscriptshift = Msubsup.getShift(element, SUBSCRIPTSHIFT, fm, 0);
        superscriptshift = Msubsup.getShift(element, SUPERSCRIPTSHIFT, fm, 0);
    }

    protected void layoutContent() {
        layoutScripts();
    }

    private void layoutScripts() {
        // Requires at least one child, the base.
        Gadget base = children[0];
        Gadget sub = null;
        Gadget sup = null;

        int next = 1;
        if (isSub && children.length > next) {
            sub = children[next++];
        }
        if (isSup && children.length > next) {
            sup = children[next++];
        }

        // Extra children are moved out of sight.
        for (int i = next; i < children.length; ++i) {
            // Extra children keep their size but are placed far off and left out of width and
            // height.
            children[i].y = -1000000;
            children[i].x = -1000000;
        }

        Font font = style.fontSpec.font;
        FontMetrics fm = getFontMetrics(font);
        final float em = font.getSize2D();
        final int axisOffset = MathUtil.getAxisOffset(font, this);

        final int baseAscent = getChildAscent(base, axisOffset);
        final int baseDescent = base.height - baseAscent;

        int above = baseAscent;
        int below = baseDescent;
        int scriptsWidth = 0;

        // The superscript is done first because the subscript's gap test needs its ink bottom.
        int supShift = 0, supAscent = 0, supInkBottom = 0;
        if (sup != null) {
            Font supFont = ((Styled) sup).getStyle().fontSpec.font;
            FontMetrics supFm = getFontMetrics(supFont);
            supAscent = getChildAscent(sup, MathUtil.getAxisOffset(supFont, this));
            final int supDescent = sup.height - supAscent;

            // Only the parts exceeding the plain font extents push the script further up.
            final int excess = Math.max(0, supDescent - supFm.getDescent());
            // Shifts count upward for the superscript and downward for the subscript, from the
            // base's baseline. With em 20 the plain shift is round(7.6) = 8; a base ascent 3
            // pixels above the font's ascent adds 3.
            supShift = Math.round(SUP_SHIFT * em)
                + Math.max(Math.max(0, baseAscent - fm.getAscent()), excess);
            supShift = applyMinShift(supShift, superscriptshift);
            // Height of the superscript's lowest ink above the base baseline: the shift less the
            // part of its descent beyond the font's.
            supInkBottom = supShift - excess;

            above = Math.max(above, supShift + supAscent);
            below = Math.max(below, supDescent - supShift);
            scriptsWidth = sup.width;
        }

        int subShift = 0, subAscent = 0;
        if (sub != null) {
            Font subFont = ((Styled) sub).getStyle().fontSpec.font;
            FontMetrics subFm = getFontMetrics(subFont);
            subAscent = getChildAscent(sub, MathUtil.getAxisOffset(subFont, this));
            final int subDescent = sub.height - subAscent;

            // Only an ascent beyond the subscript font's ascent pushes the subscript further down.
            final int excess = Math.max(0, subAscent - subFm.getAscent());
            subShift = Math.round(SUB_SHIFT * em)
                + Math.max(Math.max(0, baseDescent - fm.getDescent()), excess);
            subShift = applyMinShift(subShift, subscriptshift);

            if (sup != null) {
                // The subscript goes down until its ink clears the superscript's.
                final int subInkTop = excess
                    + Math.round(INK_ASCENT * subFont.getSize2D()) - subShift;
                // With em 20 and a subscript font size of 14: minGap is 3 and subInkTop is 0 + 10
                // - 4 = 6; against a superscript ink bottom of 8 the gap is 2, so subShift grows
                // by 1 to 5.
                final int minGap = Math.max(1, Math.round(SCRIPT_GAP * em));
                if (supInkBottom - subInkTop < minGap) {
                    subShift += minGap - (supInkBottom - subInkTop);
                }
            }

            above = Math.max(above, subAscent - subShift);
            below = Math.max(below, subShift + subDescent);
            scriptsWidth = Math.max(scriptsWidth, sub.width);
        }

        base.x = 0;
        // above is the distance from the top to the common baseline, so each y is above less the
        // child's part over that baseline.
        base.y = above - baseAscent;
        if (sup != null) {
            sup.x = base.width;
            sup.y = above - supShift - supAscent;
        }
        if (sub != null) {
            sub.x = base.width;
            sub.y = above + subShift - subAscent;
        }

        width = base.width + scriptsWidth;
        height = above + below;
        baseLine = above;
        axis = above - axisOffset;
        // A text base whose own axis lies within it sets the axis instead of the font's.
        if (base instanceof MathTextLines) {
            final int baseAxis = ((MathTextLines) base).getAxis();
            if (baseAxis >= 0 && baseAxis <= base.height) {
                axis = base.y + baseAxis;
            }
        }
    }

    /**
     * Applies a subscriptshift/superscriptshift value to a computed shift: a pixel value or a
     * percentage of the computed shift, either one being a minimum.
     */
    private static int applyMinShift(int shift, int minShift) {
        // A negative minShift is a percentage of shift: shift 8 with -150 gives 8 * 150 / 100 =
        // 12, truncated. The result is never below shift, so percentages up to 100 change nothing.
        if (minShift < 0) {
            minShift = -(shift * minShift / 100);
        }
        return Math.max(shift, minShift);
    }

    // ------------------------------------------------------------------------
    // StretchyOp
    // ------------------------------------------------------------------------

    public boolean hasMovablelimits() {
        return (flags & 0x80) != 0;
    }

    public boolean isStretchX() {
        return (flags & 0x08) != 0;
    }

    public boolean isStretchY() {
        return (flags & 0x10) != 0;
    }

    /**
     * Stretches the base when it stretches in the same directions as this embellished operator,
     * then lays the scripts out again around it.
     */
    public void stretchOp(int opWidth, int opAscent, int opDescent) {
        final boolean stretchX = isStretchX();
        final boolean stretchY = isStretchY();

        StretchyOp base = null;
        // The base is stretched only when its stretch directions equal this operator's; otherwise
        // this view is just laid out again.
        if ((stretchX || stretchY) && children.length > 0
                && children[0] instanceof StretchyOp) {
            StretchyOp op = (StretchyOp) children[0];
            if (op.isStretchX() == stretchX && op.isStretchY() == stretchY) {
                base = op;
            }
        }

        if (base == null) {
            layout(1, 1, true);
            return;
        }

        int targetWidth = -1, targetAscent = -1, targetDescent = -1;
        // -1 is passed for a direction that is not stretched or has no positive size.
        if (stretchX && opWidth > 0) {
            targetWidth = opWidth;
        }
        if (stretchY && opAscent + opDescent > 0) {
            targetAscent = opAscent;
            targetDescent = opDescent;
        }

        base.stretchOp(targetWidth, targetAscent, targetDescent);

        // Only the scripts are repositioned around the base's new size.
        layoutScripts();
    }
}
