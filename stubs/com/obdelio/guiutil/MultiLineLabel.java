// Stands in for the host editor's API: a label of several lines.
package com.obdelio.guiutil;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * An opaque label whose text is split into lines at each '\n'. The lines are centred, or
 * left-aligned for subclasses that ask for it. A disabled label paints its text in a darker shade
 * of its background.
 */
public class MultiLineLabel extends JComponent
{
    private final String[] lines;
    private final boolean centered;

    public MultiLineLabel(String text)
    {
        this(text, true);
    }

    protected MultiLineLabel(String text, boolean centered)
    {
        this.lines = text.split("\n", -1);
        this.centered = centered;
        setFont(MultiLineJLabel.getLabelFont());
        setForeground(UIManager.getColor("Label.foreground"));
        setBackground(UIManager.getColor("Label.background"));
        setOpaque(true);
    }

    public Dimension getPreferredSize()
    {
        FontMetrics fm = getFontMetrics(getFont());
        Insets insets = getInsets();
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, fm.stringWidth(line));
        }
        return new Dimension(insets.left + width + insets.right,
                             insets.top + lines.length * fm.getHeight() + insets.bottom);
    }

    protected void paintComponent(Graphics g)
    {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(getFont());
        g.setColor(isEnabled() ? getForeground() : getBackground().darker());

        FontMetrics fm = g.getFontMetrics();
        Insets insets = getInsets();
        int width = getWidth() - insets.left - insets.right;
        int y = insets.top + fm.getAscent();
        for (String line : lines) {
            int x = insets.left;
            if (centered) {
                x += (width - fm.stringWidth(line)) / 2;
            }
            g.drawString(line, x, y);
            y += fm.getHeight();
        }
    }
}
