// Stands in for the host editor's API: screen scaling helpers.
package com.obdelio.guiutil;

import java.awt.Font;

/**
 * Scales lengths given in design pixels by the screen scale factor, read once from the system
 * property "obdelio.pxScale" (default 1).
 */
public final class AWTUtil
{
    private static final float SCALE =
        Float.parseFloat(System.getProperty("obdelio.pxScale", "1"));

    public static int px(int length)
    {
        return Math.round(length * SCALE);
    }

    public static float px(float length)
    {
        return length * SCALE;
    }

    public static double px(double length)
    {
        return length * SCALE;
    }

    /**
     * Derives the font with that style and its size plus sizeDelta.
     */
    public static Font pxDeriveFont(Font font, int style, int sizeDelta)
    {
        return font.deriveFont(style, font.getSize2D() + sizeDelta);
    }
}
