// Stands in for the host editor's API: label font of multi-line labels.
package com.obdelio.guiutil;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * Font shared by the multi-line labels.
 */
public final class MultiLineJLabel
{
    /**
     * Returns the look and feel's label font.
     */
    public static Font getLabelFont()
    {
        return UIManager.getFont("Label.font");
    }
}
