/*
 * Lays out and paints a text run as one unwrapped line in the style's font, and maps between x
 * positions and character offsets. layout sets width, height, baseline and axis. refresh reruns
 * layout, then either repaints in place or asks the parent to relay out when any metric changed.
 * Text is read from the TextAccess on each call, so layout, painting and hit testing see the
 * characters current at that moment.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.TextAccess;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.gadget.GadgetContainer;
import com.obdelio.xmledit.gadget.PaintUtil;
import com.obdelio.xmledit.styledgadget.Box;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledgadget.Styleable;
import com.obdelio.xmledit.view.RectangleList;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Layout of some text as a single styled text line.
 */
class MathLabel extends Gadget implements Styleable, MathTextLines {
    public MathLabel(Style style, TextAccess text) {
        this.style = style;
        this.text = text;

        // Not yet laid out.
        this.axis = -1;
        this.baseLine = -1;
    }

    protected Font getFont() {
        return style.fontSpec.font;
    }

    //------------------------------------------------------------------------
    // Styleable
    //------------------------------------------------------------------------

    public void setStyle(Style style) {
        this.style = style;
    }

    public Style getStyle() {
        return style;
    }

    public boolean hasDynamicVerticalMargins() {
        return false;
    }

    public int getMarginTop() {
        return style.marginTop;
    }

    public int getMarginBottom() {
        return style.marginBottom;
    }

    //------------------------------------------------------------------------
    // MathTextLines
    //------------------------------------------------------------------------

    public int getFirstBaseLine() {
        return baseLine;
    }

    public int getLastBaseLine() {
        return baseLine;
    }

    public int getAxis() {
        return axis;
    }

    public void refresh() {
        int oldWidth = width, oldHeight = height;
        int oldBaseLine = baseLine;
        int oldAxis = axis;

        // The four metrics are compared after layout. If all are unchanged, only a repaint is
        // needed; otherwise the parent relays out given the old size. With no parent, nothing
        // happens beyond layout.
        relayout(true);

        if (width == oldWidth && 
            height == oldHeight &&
            baseLine == oldBaseLine &&
            axis == oldAxis) 
        { 
            repaint(0, 0, width, height, true);
        } else {
            if (parent != null) {
                parent.paintRelayout(this, oldWidth, oldHeight, 
                                     GadgetContainer.Side.NONE, -1);
            }
        }
    }

    //------------------------------------------------------------------------
    // Gadget
    //------------------------------------------------------------------------

    public void layout(int constraintWidth, int constraintHeight,
                       boolean forRelayout)
    {
        char[] textChars = text.getTextChars();
        int textLength = text.getTextLength();

        Font font = getFont();
        FontMetrics fm = getFontMetrics(font);

        if (textLength <= 0) {
            // Empty text takes Box's empty-content size instead of zero, while the baseline still
            // comes from the font ascent.
            Dimension preferredSize = Box.getEmptyContentSize(this, style);
            width = preferredSize.width;
            height = preferredSize.height;
            baseLine = fm.getAscent();
        } else {
            // Italic text gets one extra pixel added to the measured width.
            width = PaintUtil.charsWidth(fm, textChars, 0, textLength);
            if (font.isItalic())
                ++width;

            baseLine = fm.getAscent();
            height = baseLine + fm.getDescent();
        }
        
        // The axis is measured from the top: a baseline of 12 and an axis offset of 4 give an axis
        // of 8.
        axis = baseLine - MathUtil.getAxisOffset(font, this); 
    }

    public void paint(Graphics g) {
        if (style.backgroundColor != null) {
            g.setColor(style.backgroundColor);
            g.fillRect(0, 0, width, height);
        }

        paintText(g);
    }

    public void paintText(Graphics g) {
        char[] textChars = text.getTextChars();
        int textLength = text.getTextLength();

        if (textLength <= 0) {
            // Empty text is drawn by Box in the laid-out size.
            Box.drawEmptyTextContent(g, style, width, height);
            return;
        }

        PaintUtil.configureTextRendering(g);

        g.setColor(style.color);
        g.setFont(getFont());

        FontMetrics fm = g.getFontMetrics();
        // Characters are drawn at y = ascent, the same baseline that layout computed.
        PaintUtil.drawChars(g, fm, textChars, 0, textLength,
                            0, fm.getAscent());
    }

    //------------------------------------------------------------------------
    // TextLines
    //------------------------------------------------------------------------

    public int gadgetToModel(int x, int y) {
        char[] textChars = text.getTextChars();
        int textLength = text.getTextLength();

        // Empty text maps every point to offset 0.
        if (textLength == 0) 
            return 0;

        FontMetrics fm = getFontMetrics(getFont());
        int offset = 0;

        // Binary search of the character containing x.
        while (textLength > 1) {
            int half = textLength/2;
            int headWidth = 
                PaintUtil.charsWidth(fm, textChars, offset, half);

            if (x < headWidth) {
                textLength = half;
            } else {
                x -= headWidth;
                offset += half;
                textLength -= half;
            }
        }
                
        if (x >= PaintUtil.charWidth(fm, textChars[offset])/2)
            ++offset;
                
        return offset;
    }

    public int modelToGadget(int offset, int length, RectangleList rectangles) {
        char[] textChars = text.getTextChars();
        int textLength = text.getTextLength();

        // Offset and length are clamped into the text; in 6 characters, offset 5 with length 3
        // becomes length 1.
        if (offset < 0) {
            offset = 0;
        } else if (offset > textLength) {
            offset = textLength;
        }

        if (length < 0) {
            length = 0;
        } else if (offset+length > textLength) {
            length = textLength-offset;
        }

        int x = 0, y = 0, w = 0, h = height;

        Font font = null;
        FontMetrics fm = null;

        if (offset > 0) {
            if (font == null) {
                font = getFont();
                fm = getFontMetrics(font);
            }

            x = PaintUtil.charsWidth(fm, textChars, 0, offset);
        }

        if (length > 0) {
            if (font == null) {
                fm = getFontMetrics(getFont());
            }

            w = PaintUtil.charsWidth(fm, textChars, offset, length);
        }

        // One rectangle of full label height, starting after the preceding characters; the return
        // value is the rectangle count, which is always 1.
        rectangles.appendRectangle(x, y, w, h);
        return 1;
    }

    //--

    protected Style style;
    protected TextAccess text;
    /**
     * Both are pixel distances from the top of the label.
     */
    protected int baseLine, axis;
}
