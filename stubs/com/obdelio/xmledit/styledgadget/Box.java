// Stands in for the host editor's API: the placeholder drawn for empty content.
package com.obdelio.xmledit.styledgadget;

import com.obdelio.xmledit.gadget.Gadget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * An element or text with no content is shown as a small dotted box, three quarters of an em wide
 * and one line of the style's font high, in a light tint of the style's color.
 */
public final class Box {
    public static Dimension getEmptyContentSize(Gadget gadget, Style style) {
        FontMetrics fm = gadget.getFontMetrics(style.fontSpec.font);
        return new Dimension(Math.max(2, 3 * style.fontSpec.size / 4),
                             fm.getAscent() + fm.getDescent());
    }

    public static void drawEmptyContent(Graphics g, Style style, int width, int height) {
        draw(g, style, width, height, false);
    }

    /**
     * Empty text is also filled, so that it stands out from an empty element.
     */
    public static void drawEmptyTextContent(Graphics g, Style style, int width, int height) {
        draw(g, style, width, height, true);
    }

    private static void draw(Graphics g, Style style, int width, int height, boolean fill) {
        if (width <= 0 || height <= 0) {
            return;
        }
        Color c = style.color == null ? Color.black : style.color;
        Graphics g2 = g.create();
        if (fill) {
            g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 32));
            g2.fillRect(0, 0, width, height);
        }
        g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 112));
        if (g2 instanceof Graphics2D) {
            ((Graphics2D) g2).setStroke(new BasicStroke(
                1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {1f, 2f}, 0f));
        }
        g2.drawRect(0, 0, width - 1, height - 1);
        g2.dispose();
    }
}
