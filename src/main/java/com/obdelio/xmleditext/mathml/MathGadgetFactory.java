/*
 * Creates the leaf gadget for an element view from its element's name alone; the role and
 * background colours passed in are not consulted. A name other than the four handled yields null.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.name.Name;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.GadgetFactory;
import com.obdelio.xmledit.styledview.StyledElementView;
import com.obdelio.xmledit.styledview.StyledElementViewPart;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.stylesheet.StyleValue;

/**
 * Creates the gadgets representing <mspace>, <maligngroup>, <malignmark>
 * and <mglyph> elements.
 */
public final class MathGadgetFactory implements GadgetFactory, Constants {
    //------------------------------------------------------------------------
    // GadgetFactory
    //------------------------------------------------------------------------

    public Gadget createGadget(StyledElementView view, 
                               StyledElementViewPart.Role partType,
                               Style style, 
                               StyleValue[] backgroundColors,
                               StyledViewFactory vf) 
    {
        MathGadget g = null;

        // Names are compared by reference against the Constants names.
        Name qname = view.getElement().getName();

        if (qname == MSPACE) {
            g = new Mspace(style, view, vf);

        } else if (qname ==  MALIGNGROUP) {
            g = new Maligngroup(style, view, vf);

        } else if (qname ==  MALIGNMARK) {
            g = new Malignmark(style, view, vf);

        } else if (qname ==  MGLYPH) {
            g = new Mglyph(style, view, vf);
        }

        return g;
    }
}
