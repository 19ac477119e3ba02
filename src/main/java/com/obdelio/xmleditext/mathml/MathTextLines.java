package com.obdelio.xmleditext.mathml;

import com.obdelio.xmledit.styledgadget.TextLines;

/**
 * MathTextLines is just a TextLines with knowledge about vertical axis, when
 * possible/necessary.
 */
interface MathTextLines extends TextLines {
    /** 
     * Get the vertical axis of this TextLines. 
     *
     * @return the distance in pixels from the top of this TextLines
     * to its vertical axis. Return -1 if the concept of axis is not
     * relevant for this TextLines.
     */
    int getAxis();
}
