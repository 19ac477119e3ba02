/*
 * Draws a small drop-down arrow image at the right edge of a component, vertically centred, and
 * reserves room for it plus both paddings as the right inset. The images are made on first paint
 * from the component's colours, so until then the icon width, and with it the inset, is zero.
 */
package com.obdelio.xmleditext.mathml.pane;

import com.obdelio.guiutil.ImageResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

final class MenuButtonBorder extends AbstractBorder
{
    public MenuButtonBorder()
    {
        this(0, 0);
    }

    /**
     * Paddings are clamped to 0..32767 so they fit the short fields; for example -4 becomes 0.
     */
    public MenuButtonBorder(int padLeft, int padRight)
    {
        if (padLeft < 0)
            padLeft = 0;
        else if (padLeft > 32767)
            padLeft = 32767;
        this.padLeft = (short) padLeft;

        if (padRight < 0)
            padRight = 0;
        else if (padRight > 32767)
            padRight = 32767;
        this.padRight = (short) padRight;
    }

    public void paintBorder(Component c, Graphics g, int x, int y,
                            int width, int height)
    {
        if (icon == null) {
            Color background = c.getBackground();
            icon = ImageResource.get(MenuButtonBorder.class, "combo.png",
                                     c.getForeground(), background);
            iconWidth = ImageResource.getImageWidth(icon);
            iconHeight = ImageResource.getImageHeight(icon);

            // The disabled variant uses a darker shade of the background and is drawn whenever the
            // component is disabled.
            disabledIcon = ImageResource.get(MenuButtonBorder.class,
                                             "combo.png",
                                             background.darker(), background);
        }

        // With width 100, icon width 10 and padRight 3, the image starts at x + 87.
        int dx = x + width - iconWidth - padRight;
        int dy = y + (height - iconHeight) / 2;
        ImageResource.drawImage(g, c.isEnabled() ? icon : disabledIcon, dx, dy);
    }

    public Insets getBorderInsets(Component c)
    {
        // 'Insets' is a mutable object so we cannot maintain a constant
        // instance like AbstractBorder does.
        return new Insets(0, 0, 0, padLeft + iconWidth + padRight);
    }

    private Image icon, disabledIcon;
    private int iconWidth, iconHeight;
    private short padLeft, padRight;
}
