/*
 * Draws a fixed-size alignment mark: a one-pixel vertical line from the top down to the baseline,
 * sitting on a filled bar SIZE pixels tall across the full width. All metrics are computed once in
 * the constructor from the style's font, and layout does nothing, so width, height and baseline
 * stay as built.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.guiutil.AWTUtil;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledElementView;
import com.obdelio.xmledit.styledview.StyledViewFactory;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

class Malignmark extends MathGadget {
    private int baseLine;
    
    public Malignmark(Style style, StyledElementView elementView,
                      StyledViewFactory vf) 
    {
        super(style, elementView);

        // The stroke and SIZE are static and set by the first instance only; every later
        // Malignmark shares them, so the pixel scaling is done once.
        if (SOLID_STROKE == null) {
            SOLID_STROKE = new BasicStroke(AWTUtil.px(1.0F));
            SIZE = AWTUtil.px(3);
        }

        width = SIZE;

        FontMetrics fm = getFontMetrics(style.fontSpec.font);
        // The baseline is at least SIZE from the top, and at least SIZE is reserved below it; e.g.
        // SIZE 3, ascent 12, descent 2 gives baseline 12 and height 12 + 3 = 15.
        baseLine = Math.max(SIZE, fm.getAscent());
        height = baseLine + Math.max(SIZE, fm.getDescent());
    }

    public void layout(int constraintWidth, int constraintHeight,
                       boolean forRelayout)
    {
    }

    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        // The previous stroke is restored at the end, so the Graphics is left with the stroke it
        // came with.
        Stroke save = g2.getStroke();
        g2.setStroke(SOLID_STROKE);
    
        g2.setColor(style.color);

        int x = width / 2;
        g2.drawLine(x, 0, x, baseLine);

        // The bar starts at the baseline and is SIZE tall, which fits because the height reserves
        // at least SIZE below the baseline.
        g2.fillRect(0, baseLine, width, SIZE);

        g2.setStroke(save);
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
        // N/A.
        return -1;
    }

    //---
   
    private static Stroke SOLID_STROKE;
    private static int SIZE;
}
