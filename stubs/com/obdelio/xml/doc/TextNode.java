// Stands in for the host editor's API: a node holding text.
package com.obdelio.xml.doc;

import java.util.ArrayList;

/**
 * A node holding text: Text, Comment or ProcessingInstruction (whose text is its data). Text
 * changes fire a TextEvent when the node belongs to a document.
 */
public abstract class TextNode extends Node implements TextAccess
{
    private char[] chars;

    protected TextNode(String text)
    {
        chars = text.toCharArray();
    }

    public String getText()
    {
        return new String(chars);
    }

    public int getTextLength()
    {
        return chars.length;
    }

    public char[] getTextChars()
    {
        return chars;
    }

    public void insertText(int offset, String s)
    {
        String text = getText();
        chars = (text.substring(0, offset) + s + text.substring(offset)).toCharArray();
        fire(new TextEvent(DocumentEvent.Type.TEXT_INSERTED, this, offset, "", s));
    }

    public void deleteText(int offset, int length)
    {
        String text = getText();
        String old = text.substring(offset, offset + length);
        chars = (text.substring(0, offset) + text.substring(offset + length)).toCharArray();
        fire(new TextEvent(DocumentEvent.Type.TEXT_DELETED, this, offset, old, ""));
    }

    /**
     * Returns the nearest node that is an ancestor of both this and other (a node counts as its
     * own ancestor), or null if they are in different trees.
     */
    public Node findCommonAncestor(TextNode other)
    {
        ArrayList<Node> ancestors = new ArrayList<Node>();
        for (Node node = this; node != null; node = node.parent) {
            ancestors.add(node);
        }
        for (Node node = other; node != null; node = node.parent) {
            for (Node ancestor : ancestors) {
                if (ancestor == node) {
                    return node;
                }
            }
        }
        return null;
    }
}
