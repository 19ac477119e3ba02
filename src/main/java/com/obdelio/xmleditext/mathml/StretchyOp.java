package com.obdelio.xmleditext.mathml;

/**
 * An interface for gadgets that can stretch horizontally and/or
 * vertically.
 */
interface StretchyOp
{
    // True if the operator has movable limits.
    public boolean hasMovablelimits();

    // Can stretch horizontally.
    public boolean isStretchX();

    // Can stretch vertically.
    public boolean isStretchY();

	/**
	 * Stretches this gadget.
     *
     * @param width   If not -1, the width to stretch to.
     * @param ascent  If not -1, the extent to stretch to above the math axis.
     * @param descent If not -1, the extent to stretch to below the math axis.
    */
    public void stretchOp(int width,int ascent,int descent);
}
