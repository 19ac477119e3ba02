/*
 * Presents a document text node as a MathLabel gadget that is also its own text node view and view
 * text. Each inserted or deleted character triggers refresh, which relays out from the node's
 * current text. Its paint override fills the background only; MathLabel's paintText, which draws
 * the characters, is not called from it.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.doc.TextNode;
import com.obdelio.xmledit.gadget.GadgetList;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.view.NodeView;
import com.obdelio.xmledit.view.TextNodeView;
import com.obdelio.xmledit.view.TextNodeViewText;

import java.awt.Graphics;

/**
 * TextNodeView of a text node, laid out as a MathLabel.
 */
class MathTextView extends MathLabel implements TextNodeView, TextNodeViewText {
    public MathTextView(Style style, Text srcTextNode) {
        super(style, srcTextNode);
    }

    public TextNode getTextNode() {
        // The constructor only accepts a Text, so casting the stored text back to Text holds.
        return (Text) text;
    }

    public void getTextGadgets(GadgetList list, int whichPart) {
        list.appendGadget(this);
    }

    /**
     * Every control character is refused.
     */
    public boolean acceptsControlChar(char c) {
        return false;
    }
    
    /**
     * The character and offset are not used: refresh measures the whole text again.
     */
    public void charInserted(char c, int offset) {
        refresh();
    }
    
    public void charDeleted(char c, int offset) {
        refresh();
    }

    //------------------------------------------------------------------------
    // Inherited from abstract class NodeView.
    //------------------------------------------------------------------------

    public Node getModel() {
        return (Text) text;
    }

    public void getGadgets(GadgetList list, int whichPart) {
        list.appendGadget(this);
    }

    public void detachingFromModel(Document doc, int whichPart) {
    }

    //------------------------------------------------------------------------
    // Gadget (overriden)
    //------------------------------------------------------------------------

    public void paint(Graphics g) {
        // Only the background is filled here; no characters are drawn.
        if (style.backgroundColor != null) {
            g.setColor(style.backgroundColor);
            g.fillRect(0, 0, width, height);
        }
    }

    //------------------------------------------------------------------------
    // TextNodeViewText
    //------------------------------------------------------------------------

    public TextNodeView getTextNodeView() {
        // Both lookups resolve to this object, which plays every role.
        return this;
    }
    
    public NodeView getView() {
        return this;
    }
}
