/*
 * Common base for the single-gadget MathML parts. It holds the style and the owning element view,
 * reports the custom-view role, and answers the Styleable margin queries from the current style.
 * Subclasses supply layout, paint, and the MathTextLines baselines and axis.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Document;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledgadget.Styleable;
import com.obdelio.xmledit.styledview.StyledElementView;
import com.obdelio.xmledit.styledview.StyledElementViewPart;
import com.obdelio.xmledit.view.ElementView;
import com.obdelio.xmledit.view.NodeView;

/**
 * Abstract superclass for all MathML gadgets.
 */
abstract class MathGadget extends Gadget
    implements StyledElementViewPart, Styleable, MathTextLines, Constants
{
    protected MathGadget(Style style, StyledElementView view) {
        this.style = style;
        this.view = view;
    }

    //------------------------------------------------------------------------
    // StyledElementViewPart
    //------------------------------------------------------------------------

    public StyledElementView getStyledElementView() {
        return view;
    }

    public StyledElementViewPart.Role getRole() {
        return StyledElementViewPart.Role.CUSTOM_VIEW;
    }

    /**
     * A MathGadget keeps nothing per document, so detaching needs no work.
     */
    public void detachingViewFromModel(Document doc, int whichPart) {
    }

    public ElementView getElementView() {
        return view;
    }

    public NodeView getView() {
        return view;
    }

    //------------------------------------------------------------------------
    // Styleable
    //------------------------------------------------------------------------

    public void setStyle(Style style) {
        this.style = style;
    }

    public Style getStyle() {
        return style;
    }

    public boolean hasDynamicVerticalMargins() {
        return false;
    }

    /**
     * Margins are read from the current style on each call, so a setStyle takes effect at the next
     * query.
     */
    public int getMarginTop() {
        return style.marginTop;
    }

    public int getMarginBottom() {
        return style.marginBottom;
    }

    //---
            
    protected Style style;
    /**
     * Returned as the styled view, the element view and the node view alike.
     */
    protected StyledElementView view;
}
