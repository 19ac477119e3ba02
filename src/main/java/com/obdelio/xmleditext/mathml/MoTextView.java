/*
 * Lets an operator's text node act as the editor's view of that node, using one stretchable
 * MoLabel. Each gadget and view lookup returns the label itself. Each inserted or deleted
 * character calls refresh on it.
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

class MoTextView extends MoLabel implements TextNodeView, TextNodeViewText
{
    public MoTextView(Style style, Text text, short flags,
	int maxsizeLength, double maxsizeFactor, 
	int minsizeLength, double minsizeFactor)
    {
	super(style, text, flags,
	    maxsizeLength, maxsizeFactor, minsizeLength, minsizeFactor);
    }

    // Imp: TextNodeView

    public TextNode getTextNode()
    {
	// The constructor only accepts a Text, so this cast matches what was passed in.
	return (Text) text;
    }

    // Imp: TextNodeViewText

    public void getTextGadgets(GadgetList gadgets, int whichPart)
    {
        gadgets.appendGadget(this); 
    }

    public boolean acceptsControlChar(char c)
    {
        return false; // Treat it as regular text.
    }

    public void charInserted(char c, int offset)
    {
        // Character positions are not used; the whole label is refreshed after any edit.
        refresh();
    }

    public void charDeleted(char c, int offset)
    {
        refresh();
    }

    public Node getModel()
    {
	return (Text) text;
    }

    public void getGadgets(GadgetList gadgets, int whichPart)
    {
        gadgets.appendGadget(this); 
    }

    public void detachingFromModel(Document doc, int whichPart)
    {
    }

    public void paint(Graphics g)
    {
	// Painting here only fills the background, and only when the style sets a background color.
	if (style.backgroundColor != null) {
	    g.setColor(style.backgroundColor);
	    g.fillRect(0, 0, width, height);
	}
    }

    public TextNodeView getTextNodeView()
    {
	return this;
    }

    public NodeView getView()
    {
	return this;
    }
}
