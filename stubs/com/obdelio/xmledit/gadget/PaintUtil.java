// Stands in for the host editor's API: text measuring and drawing helpers.
package com.obdelio.xmledit.gadget;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Text is drawn antialiased with integer (not fractional) metrics, so the widths measured with
 * a gadget's FontMetrics are the widths actually drawn.
 */
public final class PaintUtil {
    public static int charsWidth(FontMetrics fm, char[] chars, int off, int len) {
        return fm.charsWidth(chars, off, len);
    }

    public static int charWidth(FontMetrics fm, char c) {
        return fm.charWidth(c);
    }

    public static void configureTextRendering(Graphics g) {
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                                RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        }
    }

    /**
     * Draws with the font of fm, y being the baseline.
     */
    public static void drawChars(Graphics g, FontMetrics fm, char[] chars, int off, int len,
                                 int x, int y) {
        g.setFont(fm.getFont());
        g.drawChars(chars, off, len, x, y);
    }
}
