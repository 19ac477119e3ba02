// Stands in for the host editor's API: icons read from resources.
package com.obdelio.guiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An icon painting an image. The image is null when it could not be read, and the icon is then
 * empty (0x0). Being an ImageIcon, it is grayed on a disabled button that has no disabled icon.
 */
public class IconResource extends ImageIcon
{
    public final Image image;

    public IconResource(Image image)
    {
        this.image = image;
        if (image != null) {
            setImage(image);
        }
    }

    /**
     * Reads the image at url.
     */
    public IconResource(URL url)
    {
        this(ImageResource.read(url));
    }

    /**
     * Reads the resource name of c (c.getResource).
     */
    public IconResource(Class<?> c, String name)
    {
        this(c, name, null, null);
    }

    /**
     * Reads the resource name of c, with black painted fg and white painted bg (null: unchanged).
     */
    public IconResource(Class<?> c, String name, Color fg, Color bg)
    {
        this(ImageResource.get(c, name, fg, bg));
    }

    public int getIconWidth()
    {
        return ImageResource.getImageWidth(image);
    }

    public int getIconHeight()
    {
        return ImageResource.getImageHeight(image);
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        ImageResource.drawImage(g, image, x, y);
    }
}
