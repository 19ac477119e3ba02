// Stands in for the host editor's API: images read from resources.
package com.obdelio.guiutil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Images read from class resources, optionally tinted, and cached. A null image stands for one
 * that could not be read.
 */
public final class ImageResource
{
    private static final HashMap<List<Object>, Image> cache = new HashMap<List<Object>, Image>();

    /**
     * Returns the resource name of c (c.getResource) with its black pixels painted fg and its
     * white pixels painted bg (a null color leaves those pixels as they are). Returns null when
     * the image cannot be read.
     */
    public static synchronized Image get(Class<?> c, String name, Color fg, Color bg)
    {
        List<Object> key = Arrays.asList(c, name, fg, bg);
        if (!cache.containsKey(key)) {
            URL url = c.getResource(name);
            BufferedImage image = (url == null) ? null : read(url);
            cache.put(key, (image == null) ? null : tint(image, fg, bg));
        }
        return cache.get(key);
    }

    public static int getImageWidth(Image image)
    {
        return (image == null) ? 0 : image.getWidth(null);
    }

    public static int getImageHeight(Image image)
    {
        return (image == null) ? 0 : image.getHeight(null);
    }

    public static void drawImage(Graphics g, Image image, int x, int y)
    {
        if (image != null) {
            g.drawImage(image, x, y, null);
        }
    }

    /**
     * Reads the image at url, or returns null if it cannot be read.
     */
    static BufferedImage read(URL url)
    {
        try {
            return ImageIO.read(url);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Returns an ARGB copy of image with black pixels in fg and white ones in bg, keeping each
     * pixel's transparency. Returns image itself when both colors are null.
     */
    static BufferedImage tint(BufferedImage image, Color fg, Color bg)
    {
        if (fg == null && bg == null) {
            return image;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                int argb = image.getRGB(x, y);
                int rgb = argb & 0xFFFFFF;
                Color color = (rgb == 0) ? fg : (rgb == 0xFFFFFF) ? bg : null;
                if (color != null) {
                    int alpha = (argb >>> 24) * color.getAlpha() / 255;
                    argb = (alpha << 24) | (color.getRGB() & 0xFFFFFF);
                }
                result.setRGB(x, y, argb);
            }
        }
        return result;
    }
}
