/*
 * Acts as an embellished operator row that copies its stretch flags from the operator passed in.
 * When asked to stretch, it picks the first child that stretches in exactly the same directions as
 * the core. It gives that core the space left after the other children are counted, then lays out
 * the row around it. When the row does not stretch, or no child matches, it falls back to a plain
 * layout.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledgadget.Styled;
import com.obdelio.xmledit.styledview.StyledViewFactory;

class Mrow extends MathElementView implements StretchyOp {
    /**
     * Bit set copied from the embellished operator; it stays zero when there is none, so nothing
     * stretches.
     */
    private short flags;

    // ------------------------------------------------------------------------

    public Mrow(Element element, Style style, EmbellishedOp embellishedOp,
            StyledViewFactory viewFactory) {
        super(element, style);

        if (embellishedOp != null) {
            this.flags = embellishedOp.getFlags();
        }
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

    public void stretchOp(int targetLeafMinWidth, int targetLeafAscent,
            int targetLeafDescent) {
        final boolean stretchX = isStretchX();
        final boolean stretchY = isStretchY();
        // Neither direction stretches, so the row just lays out itself and its children.
        if (!stretchX && !stretchY) {
            // Useless.
            layout(1, 1, true);
            return;
        }

        StretchyOp core = null;

        for (int i = 0; i < children.length; ++i) {
            Gadget child = children[i];
            if (child instanceof StretchyOp) {
                StretchyOp childOp = (StretchyOp) child;
                // Both directions must match exactly; the first such child becomes the core.
                if (childOp.isStretchX() == stretchX
                        && childOp.isStretchY() == stretchY) {
                    core = childOp;
                    break;
                }
            }
        }

        if (core == null) {
            // Useless.
            layout(1, 1, true);
            return;
        }

        // Need this for all cases.
        final int axis = MathUtil.getAxisOffset(style.fontSpec.font, this);

        int leafMinWidth = -1;
        int leafAscent = -1;
        int leafDescent = -1;

        if (stretchX) {
            if (targetLeafMinWidth > 0) {
                // Sums the other children's widths plus every child's positive margins, the core's
                // included; a target of 100 with other widths of 30 and core margins of 5 and 5
                // leaves 60 for the core.
                int width = 0;

                for (int i = 0; i < children.length; ++i) {
                    Gadget child = children[i];
                    Style childStyle = ((Styled) child).getStyle();

                    if (childStyle.marginLeft > 0) {
                        width += childStyle.marginLeft;
                    }
                    if (child != core) {
                        width += child.width;
                    }
                    if (childStyle.marginRight > 0) {
                        width += childStyle.marginRight;
                    }
                }

                leafMinWidth = targetLeafMinWidth - width;
            } else {
                leafMinWidth = -1;
            }
        }

        if (stretchY) {
            // A zero total means no target was given, so the extents come from this row's own
            // children through computeStretchY.
            if (targetLeafAscent + targetLeafDescent > 0) {
                leafAscent = targetLeafAscent;
                leafDescent = targetLeafDescent;
            } else {
                int[] vertAscentAndDescent = computeStretchY(axis);
                leafAscent = vertAscentAndDescent[0];
                leafDescent = vertAscentAndDescent[1];
            }
        }

        // Directions that are not requested stay -1 for the core.
        core.stretchOp(leafMinWidth, leafAscent, leafDescent);

        // Children already have their sizes here, so only their positions and this row's size are
        // computed.
        doLayoutContent(axis);
    }
}
