/*
 * Base view for MathML elements that own child views. The view object is itself the row gadget
 * (MrowVP) that holds the children's gadgets, so getGadgets yields this for any part. When a child
 * view appears, its gadgets are inserted at the child's position among the element's children,
 * with comments and processing instructions not counted. Removal detaches each of the child view's
 * gadgets from its current parent.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.gadget.GadgetList;
import com.obdelio.xmledit.gadget.GadgetListImpl;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.ContainerView;
import com.obdelio.xmledit.styledview.StyledElementView;
import com.obdelio.xmledit.styledview.StyledElementViewPart;
import com.obdelio.xmledit.styledview.StyledView;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.styledview.ViewParameters;
import com.obdelio.xmledit.view.NodeView;

/**
 * Abstract superclass for all StyledElementViews containing child
 * ElementViews. These ElementViews are called the childElementViews and are
 * assumed to be laid out horizontally without wrapping.
 */
abstract class MathElementView extends MrowVP 
    implements StyledElementView, ContainerView, Constants
{
    protected Element element;

    protected MathElementView(Element element, Style style) {
        super(style, null, StyledElementViewPart.Role.STANDARD_VIEW);

        // Circumvent Java inability to make a self-reference in a
        // constructor super(...) call.
        this.view = this;

        this.element = element;
    }

    public void initView(ViewParameters vp, ViewParameters vpAll, Style style,
                         ViewParameters pvp, Style pstyle,
                         StyledViewFactory vf)
    {
    }

    public boolean isCustomView() {
        return false;
    }

    public StyledView.Display getDisplay() {
        return StyledView.Display.INLINE_BLOCK;
    }
    
    public boolean isInlineDisplay() {
        return true;
    }

    public String getViewToolTip() {
        return null;
    }

    //------------------------------------------------------------------------
    // StyledElementView
    //------------------------------------------------------------------------

    public Element getElement() {
        return element;
    }

    // Insert gadgets of newly added childElementView (view or view.textNode)
    // in this.
    public Gadget addChildViewGadgets(NodeView childView, int whichPart) {
        // The position is the number of preceding siblings that are neither comments nor
        // processing instructions; for children [mi, comment, mo], the mo gets index 1.
        int childIndex = -1;
        int i = 0;
        Node node = childView.getModel();

        for (Node child = element.getFirstChild(); 
             child != null; 
             child = child.getNextSibling())
        {
            switch (child.getType())  {
            case COMMENT:
            case PROCESSING_INSTRUCTION:
                break;

            default:
                if (node == child) {
                    childIndex = i;
                    break;
                }
                ++i;
                break;
            }

            if (childIndex >= 0)
                break;
        }
		
        if (childIndex < 0) {
            // The childElementViews are out of sync with the children of this
            // element.
            return null;
        }

        GadgetListImpl list = new GadgetListImpl();
        childView.getGadgets(list, whichPart);
        // A child view may contribute no gadget; then nothing is inserted and null is returned.
        if (list.size == 0) {
            // childElementView has no gadget.
            return null;
        }                       

        // Inserting from last to first at the same index keeps list order: for gadgets A, B at
        // index 2, B goes in first, then A lands before it, giving A, B.
        for (i = list.size-1; i >= 0; --i)
            insertChild(childIndex, list.list[i]);
        return this;
    }

    // Remove gadgets of outdated childElementView in this.
    public Gadget removeChildViewGadgets(NodeView childView, int whichPart) {
        GadgetListImpl list = new GadgetListImpl();
        childView.getGadgets(list, whichPart);
        for (int i = 0; i < list.size; ++i) {
            Gadget gadget = list.list[i];
            // Each gadget is detached from its own parent, which need not be this; this is
            // returned in every case.
            gadget.parent.removeChild(gadget);
        }
        return this;
    }

    //------------------------------------------------------------------------
    // Inherited from abstract class NodeView.
    //------------------------------------------------------------------------

    public Node getModel() {
        return element;
    }

    /**
     * The whole element is this single gadget, whichever part is asked for.
     */
    public void getGadgets(GadgetList list, int whichPart) {
        list.appendGadget(this);
    }

    public void detachingFromModel(Document doc, int whichPart) {
    }
}
