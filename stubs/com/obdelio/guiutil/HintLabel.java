// Stands in for the host editor's API: a hint label.
package com.obdelio.guiutil;

import java.awt.Color;
import java.awt.Font;

/**
 * A small grey left-aligned multi-line label for hints.
 */
public class HintLabel extends MultiLineLabel
{
    public HintLabel(String text)
    {
        super(text, false);
        setFont(AWTUtil.pxDeriveFont(getFont(), Font.PLAIN, -1));
        setForeground(Color.gray);
    }
}
