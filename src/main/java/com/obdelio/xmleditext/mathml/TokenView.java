/*
 * Views a MathML token element as an inline block whose text nodes become MathTextView children.
 * With exactly one child, layout puts it at the origin and copies its size, baseline and axis, so
 * positions stay local to the token. Any other child count uses the shared layout with an axis
 * offset taken from the token's font.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.doc.TextNode;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledgadget.TextLines;
import com.obdelio.xmledit.styledview.StyledView;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.styledview.TextNodeViewFactory;
import com.obdelio.xmledit.view.TextNodeView;

class TokenView extends MathElementView implements TextNodeViewFactory {

    public TokenView(Element element, Style style, StyledViewFactory factory) {
        super(element, style);
    }

    protected void layoutContent() {
        // To get locally consistent vertical positions of MathTextLines
        // gadgets.

        if (children.length == 1) {
            Gadget gadget = children[0];
            gadget.y = 0;
            gadget.x = 0;

            width = gadget.width;
            height = gadget.height;

            // Reset to -1 before the type checks, so a child that is not TextLines, or for the
            // axis not MathTextLines, leaves -1 rather than a value from an earlier layout.
            axis = -1;
            baseLine = -1;

            if (gadget instanceof TextLines) {
                baseLine = ((TextLines) gadget).getFirstBaseLine();
                
                if (gadget instanceof MathTextLines) {
                   axis = ((MathTextLines) gadget).getAxis();
                }
            }
        } else {
            // Zero or several children go to doLayoutContent with the axis offset MathUtil derives
            // from this token's font.
            doLayoutContent(MathUtil.getAxisOffset(style.fontSpec.font, this));
        }
    }

    public StyledView.Display getDisplay() {
        return StyledView.Display.INLINE_BLOCK;
    }

    public boolean isInlineDisplay() {
        return true;
    }

    public String getViewToolTip() {
        return null;
    }

    /**
     * Only nodes of type TEXT get a view, a MathTextView built with the given style; any other
     * TextNode type returns null.
     */
    public TextNodeView createTextNodeView(TextNode textNode, Style style,
                                           StyledViewFactory factory) {

        if (textNode.getType() != Node.Type.TEXT) {
            return null;
        }

        return new MathTextView(style, (Text) textNode);
    }
}
