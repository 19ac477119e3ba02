// Stands in for the host editor's API: dialog building helpers.
package com.obdelio.guiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Dialog building helpers. Every "px" argument is a length in design pixels, scaled with
 * AWTUtil.px.
 */
public final class DialogUtil
{
    public static Border pxEmptyBorder(int top, int left, int bottom, int right)
    {
        return BorderFactory.createEmptyBorder(AWTUtil.px(top), AWTUtil.px(left),
                                               AWTUtil.px(bottom), AWTUtil.px(right));
    }

    public static Border pxLineBorder(Color color, int thickness)
    {
        return BorderFactory.createLineBorder(color, AWTUtil.px(thickness));
    }

    public static Insets pxInsets(int top, int left, int bottom, int right)
    {
        return new Insets(AWTUtil.px(top), AWTUtil.px(left),
                          AWTUtil.px(bottom), AWTUtil.px(right));
    }

    public static Dimension pxDimension(int width, int height)
    {
        return new Dimension(AWTUtil.px(width), AWTUtil.px(height));
    }

    public static FlowLayout pxFlowLayout(int align, int hgap, int vgap)
    {
        return new FlowLayout(align, AWTUtil.px(hgap), AWTUtil.px(vgap));
    }

    /**
     * Returns a copy of constraints with scaled insets and padding. Callers keep reusing and
     * changing their own constraints, so these are left unscaled.
     */
    public static GridBagConstraints px(GridBagConstraints constraints)
    {
        GridBagConstraints c = (GridBagConstraints) constraints.clone();
        c.insets = pxInsets(c.insets.top, c.insets.left, c.insets.bottom, c.insets.right);
        c.ipadx = AWTUtil.px(c.ipadx);
        c.ipady = AWTUtil.px(c.ipady);
        return c;
    }

    /**
     * Makes an icon-only button: no margin, a thin empty border and no filled background.
     */
    public static void setIconic(AbstractButton button)
    {
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorder(pxEmptyBorder(2, 2, 2, 2));
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
    }

    /**
     * Gives the scroll pane an empty border and scroll bars that move by 16 px a unit.
     */
    public static void configureScrollPane(JScrollPane scrollPane)
    {
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getVerticalScrollBar().setUnitIncrement(AWTUtil.px(16));
        scrollPane.getHorizontalScrollBar().setUnitIncrement(AWTUtil.px(16));
    }

    public static JScrollPane createScrollPane(Component view)
    {
        JScrollPane scrollPane = new JScrollPane(view);
        configureScrollPane(scrollPane);
        return scrollPane;
    }

    /**
     * Returns the window of component (itself if it is one), the owner for its dialogs.
     */
    public static Window getDialogOwner(Component component)
    {
        if (component instanceof Window) {
            return (Window) component;
        }
        return SwingUtilities.getWindowAncestor(component);
    }
}
