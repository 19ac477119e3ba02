// Stands in for the host editor's API: a label of several lines.
package com.obdelio.guiutil;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * An opaque label whose text is split into lines at each '\n'. The lines are centred, or
 * left-aligned for subclasses that ask for it. A disabled label paints its text in a darker shade
 * of its background. A label given less width than its longest line wraps its lines at spaces;
 * its preferred height is then that of the wrapped lines, and its minimum size is its preferred
 * size (so a GridBagLayout narrower than the label gives it the width of its cell).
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
                             insets.top + wrap(fm, getWidth()).size() * fm.getHeight()
                             + insets.bottom);
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public void setBounds(int x, int y, int width, int height)
    {
        int oldWidth = getWidth();
        super.setBounds(x, y, width, height);
        // The layout asked for the height before giving the width: lays out again, after the
        // current layout, when the new width wraps into another number of lines.
        FontMetrics fm = getFontMetrics(getFont());
        if (width != oldWidth && wrap(fm, width).size() != wrap(fm, oldWidth).size()) {
            SwingUtilities.invokeLater(this::revalidate);
        }
    }

    /**
     * The lines to paint in a label width wide: each line broken at spaces where it is wider than
     * the text area, a word too wide on its own kept whole. A width of 0 or less breaks nothing.
     */
    private List<String> wrap(FontMetrics fm, int width)
    {
        Insets insets = getInsets();
        int available = width - insets.left - insets.right;
        List<String> wrapped = new ArrayList<String>();
        for (String line : lines) {
            if (width <= 0 || fm.stringWidth(line) <= available) {
                wrapped.add(line);
                continue;
            }
            String current = null;
            for (String word : line.split(" ")) {
                String longer = (current == null) ? word : current + " " + word;
                if (current != null && fm.stringWidth(longer) > available) {
                    wrapped.add(current);
                    current = word;
                } else {
                    current = longer;
                }
            }
            wrapped.add(current);
        }
        return wrapped;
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
        for (String line : wrap(fm, getWidth())) {
            int x = insets.left;
            if (centered) {
                x += (width - fm.stringWidth(line)) / 2;
            }
            g.drawString(line, x, y);
            y += fm.getHeight();
        }
    }
}
