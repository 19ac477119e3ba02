// Stands in for the host editor's API: a gadget whose Style can be replaced.
package com.obdelio.xmledit.styledgadget;

/**
 * A styled gadget whose style can be changed and whose vertical margins its container honours.
 * Dynamic vertical margins are read with getMarginTop/getMarginBottom at each layout rather than
 * from the style.
 */
public interface Styleable extends Styled {
    void setStyle(Style style);

    boolean hasDynamicVerticalMargins();

    int getMarginTop();

    int getMarginBottom();
}
