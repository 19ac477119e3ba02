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
     * @param sizeX   If not -1, the width to stretch to.
     * @param sizeY   If not -1, the height to stretch to.
     * @param depth   If not -1, the depth to stretch to.
    */
    public void stretchOp(int sizeX,int sizeY,int depth);
}
