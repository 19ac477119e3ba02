package com.obdelio.xmleditext.mathml.pane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;

/**
 * Lays out the children in rows of equal cells, left to right and top to bottom. A cell is at
 * least cellWidth x cellHeight and as large as the largest preferred size of a child, and each
 * child fills its cell. The layout uses as many columns as fit the container's width; the
 * preferred size is that of the preferred column count, which setPreferredColumnCount adapts to
 * a width (that of the viewport) so the grid reflows instead of scrolling horizontally. The
 * minimum size is the preferred size too: a parent laying out with minimum sizes (a GridBagLayout
 * narrower than its preferred width) then gives the grid the height of its preferred rows.
 */
final class GridFlowLayout implements LayoutManager
{
    private int columns;
    private final int cellWidth;
    private final int cellHeight;
    private final int hgap;
    private final int vgap;

    /**
     * Cell size from the last computeCellSize; the minimum cell until the first computation.
     */
    private int lastCellWidth;
    private int lastCellHeight;

    public GridFlowLayout(int columns, int cellWidth, int cellHeight, int hgap, int vgap)
    {
        this.columns = columns;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.hgap = hgap;
        this.vgap = vgap;
        lastCellWidth = cellWidth;
        lastCellHeight = cellHeight;
    }

    public int getHgap()
    {
        return hgap;
    }

    public int getVgap()
    {
        return vgap;
    }

    /**
     * Cell width found by the last layout or size computation.
     */
    public int getLastComputedCellWidth()
    {
        return lastCellWidth;
    }

    public int getLastComputedCellHeight()
    {
        return lastCellHeight;
    }

    /**
     * Sets the preferred column count to the number of cells that fit in width (at least 1), the
     * width the parent is to take, borders included. The parent is revalidated if it changes. A
     * width of 0 or less (a viewport not laid out yet) is ignored.
     */
    public void setPreferredColumnCount(JComponent parent, int width)
    {
        if (width <= 0) {
            return;
        }
        int count = columnsFitting(parent, width);
        // Only a change revalidates, so repeated calls with the same width start no new layout
        // pass.
        if (count != columns) {
            columns = count;
            parent.revalidate();
        }
    }

    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        return size(parent, columns);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return size(parent, columns);
    }

    public void layoutContainer(Container parent)
    {
        Insets insets = parent.getInsets();
        // Columns come from the actual width, not the preferred count, so a grid wider than
        // preferred uses the extra room. This call also refreshes lastCellWidth and
        // lastCellHeight, which the loop below reads.
        int cols = columnsFitting(parent, parent.getWidth());
        int n = parent.getComponentCount();

        for (int i = 0; i < n; ++i) {
            int x = insets.left + (i % cols) * (lastCellWidth + hgap);
            int y = insets.top + (i / cols) * (lastCellHeight + vgap);
            parent.getComponent(i).setBounds(x, y, lastCellWidth, lastCellHeight);
        }
    }

    /**
     * Number of columns (at least 1) that fit in width once the insets are removed. Computes the
     * cell size first.
     */
    private int columnsFitting(Container parent, int width)
    {
        computeCellSize(parent);
        Insets insets = parent.getInsets();
        int available = width - insets.left - insets.right;
        // Adding one hgap allows for no gap after the last column: 200 available, cells 40 and gap
        // 10 give (200 + 10) / 50 = 4 columns, 4 * 40 + 3 * 10 = 190.
        return Math.max(1, (available + hgap) / (lastCellWidth + hgap));
    }

    private Dimension size(Container parent, int cols)
    {
        computeCellSize(parent);
        Insets insets = parent.getInsets();
        int n = parent.getComponentCount();
        // Rounds up: 7 children in 3 columns take 3 rows.
        int rows = (n + cols - 1) / cols;
        int width = 0;
        int height = 0;

        // With no children the content is 0 x 0, not minus one gap.
        if (n > 0) {
            width = cols * lastCellWidth + (cols - 1) * hgap;
            height = rows * lastCellHeight + (rows - 1) * vgap;
        }
        return new Dimension(insets.left + width + insets.right,
                             insets.top + height + insets.bottom);
    }

    private void computeCellSize(Container parent)
    {
        int w = cellWidth;
        int h = cellHeight;

        // Every child counts, visible or not, and the cell never shrinks below cellWidth x
        // cellHeight.
        for (Component child : parent.getComponents()) {
            Dimension d = child.getPreferredSize();
            w = Math.max(w, d.width);
            h = Math.max(h, d.height);
        }
        lastCellWidth = w;
        lastCellHeight = h;
    }
}
