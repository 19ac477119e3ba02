package com.obdelio.xmleditext.mathml.pane;

import com.obdelio.guiutil.MultiLineLabel;

/**
 * The label under a palette button. Clicking it opens the palette whose index it carries.
 */
final class ButtonLabel extends MultiLineLabel
{
    /**
     * Fixed for the label's lifetime.
     */
    public final int paletteIndex;

    public ButtonLabel(String label, int paletteIndex)
    {
        super(label);
        this.paletteIndex = paletteIndex;
    }
}
