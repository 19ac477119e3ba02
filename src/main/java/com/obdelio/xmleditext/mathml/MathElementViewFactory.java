/*
 * Maps a MathML element name to its view class and returns null for any name not listed. Before
 * choosing, it takes the embellished operator pending in the first StyleSpecsImpl among the
 * factory's intrinsic style specs and clears it, so a pending operator goes to at most one created
 * view. Row-like, fraction, script, under/over, action and mo views receive that operator; token,
 * root, enclose, fenced, table and math views are built without it. For <math>, the font size is
 * also recorded in the style specs.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledElementView;
import com.obdelio.xmledit.styledview.StyledElementViewFactory;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.stylesheet.StyleSpecs;
import com.obdelio.xmledit.stylesheet.StyleValue;

/**
 * Creates the views of MathML elements.
 */
public class MathElementViewFactory 
    implements StyledElementViewFactory, Constants 
{
    //------------------------------------------------------------------------
    // StyledElementViewFactory
    //------------------------------------------------------------------------

    /**
     * ElementViews for all MathML elements are here.
     *
     * @param element an element node.
     * @param style Style of element.
     * @param backgroundColors style values passed by the caller.
     * @param vf the StyledViewFactory.
     * @return null for an element having no view of its own.
     */
    public StyledElementView createStyledElementView(Element element,
                                                     Style style,
                                                     StyleValue[] backgroundColors,
                                                     StyledViewFactory vf)
    {
        StyledElementView view = null;
        EmbellishedOp embellishedOp = null;

        // Is there an embellished operator to detect?
        StyleSpecsImpl styleSpecs = findStyler(vf);
        if (styleSpecs != null) {
            embellishedOp = styleSpecs.lastEmbellishedOp;
            styleSpecs.lastEmbellishedOp = null;
        }

        Name qname = element.getName();

        // mrow, mstyle and mphantom share the Mrow view.
        if (qname == MROW ||
            qname == MSTYLE || 
            qname == MPHANTOM) 
        {
            view = new Mrow(element, style, embellishedOp, vf);

        } else if (qname == MPADDED) {
            view = new Mpadded(element, style, embellishedOp, vf);

        } else if (qname == MERROR) {
            // merror also uses Mrow but is given no embellished operator, even when one was
            // pending.
            view = new Mrow(element, style, null, vf);

        } else if (qname == MI || 
                   qname == MN || 
                   qname == MTEXT ) 
        {
            // mi, mn and mtext share TokenView.
            view = new TokenView(element, style, vf);

        } else if (qname == MS) {
            view = new Ms(element, style, vf);

        } else if (qname == MO) {
            view = new Mo(element, style, embellishedOp, vf);

        } else if (qname == MFRAC) {
            view = new Mfrac(element, style, embellishedOp, vf);

        } else if (qname == MSUB) {
            view = new Msub(element, style, embellishedOp, vf);

        } else if (qname == MSUP) {
            view = new Msup(element, style, embellishedOp, vf);

        } else if (qname == MSUBSUP) {
            view = new Msubsup(element, style, embellishedOp, vf);

        } else if (qname == MMULTISCRIPTS) {
            view = new Mmultiscripts(element, style, embellishedOp, vf);

        } else if (qname == MUNDER) {
            view = new Munder(element, style, embellishedOp, vf);

        } else if (qname == MOVER) {
            view = new Mover(element, style, embellishedOp, vf);

        } else if (qname == MUNDEROVER) {
            view = new Munderover(element, style, embellishedOp, vf);

        } else if (qname == MACTION) {
            view = new Maction(element, style, embellishedOp, vf);

        } else if (qname == MROOT) {
            view = new Mroot(element, style, vf);

        } else if (qname == MSQRT) {
            view = new Msqrt(element, style, vf);

        } else if (qname == MENCLOSE) {
            view = new Menclose(element, style, vf);

        } else if (qname == MFENCED) {
            view = new Mfenced(element, style, vf);

        } else if (qname == MTD) {
            view = new Mtd(element, style, vf);

        } else if (qname == MTR) {
            view = new Mtr(element, style, vf);

        } else if (qname == MLABELEDTR) {
            view = new Mlabeledtr(element, style, vf);

        } else if (qname == MTABLE) {
            view = new Mtable(element, style, vf);

        } else if (qname == MATH) {
            // Remember the font size of the last math element.
            if (styleSpecs != null)
                styleSpecs.lastMathFontSize = style.fontSpec.size;

            view = new Math_(element, style, vf);
        }

        return view;
    }

    /**
     * Returns the first StyleSpecsImpl in array order, or null when the array is null or contains
     * none.
     */
    private static final StyleSpecsImpl findStyler(StyledViewFactory vf) {
        StyleSpecsImpl styleSpecs = null;

        StyleSpecs[] specs = vf.getAllIntrinsicStyleSpecs(false);
        if (specs != null) {
            for (StyleSpecs s : specs) {
                if (s instanceof StyleSpecsImpl) {
                    styleSpecs = (StyleSpecsImpl) s;
                    break;
                }
            }
        }

        return styleSpecs;
    }
}
