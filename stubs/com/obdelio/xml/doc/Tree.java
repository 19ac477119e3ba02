// Stands in for the host editor's API: a node that has children.
package com.obdelio.xml.doc;

import java.util.ArrayList;

/**
 * A node with children: a Document or an Element. Changing the children of a tree attached to a
 * document fires a TreeEvent.
 */
public abstract class Tree extends Node
{
    private final ArrayList<Node> children = new ArrayList<Node>();

    public Node getFirstChild()
    {
        return getChild(0);
    }

    public Node getLastChild()
    {
        return getChild(children.size() - 1);
    }

    public int getChildCount()
    {
        return children.size();
    }

    /**
     * Returns the child at that index, or null when out of range.
     */
    public Node getChild(int index)
    {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public int indexOfChild(Node child)
    {
        return child.parent == this ? child.index : -1;
    }

    public void appendChild(Node child)
    {
        detach(child);
        insertChild(children.size(), child);
    }

    /**
     * Inserts child at index, first detaching it from its old parent (index is then taken in the
     * children left after detaching).
     */
    public void insertChild(int index, Node child)
    {
        detach(child);
        children.add(index, child);
        child.parent = this;
        renumber(index);
        fire(new TreeEvent(DocumentEvent.Type.CHILD_ADDED, this, child, null));
    }

    public void removeChild(Node child)
    {
        int index = child.index;
        children.remove(index);
        child.parent = null;
        renumber(index);
        fire(new TreeEvent(DocumentEvent.Type.CHILD_REMOVED, this, child, null));
    }

    public void replaceChild(Node oldChild, Node newChild)
    {
        detach(newChild);
        int index = oldChild.index;
        children.set(index, newChild);
        oldChild.parent = null;
        newChild.parent = this;
        newChild.index = index;
        fire(new TreeEvent(DocumentEvent.Type.CHILD_REPLACED, this, newChild, oldChild));
    }

    private static void detach(Node child)
    {
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
    }

    private void renumber(int from)
    {
        for (int i = from, n = children.size(); i < n; ++i) {
            children.get(i).index = i;
        }
    }

    /**
     * Appends copies of the children of this tree to copy.
     */
    void copyChildren(Tree copy)
    {
        for (Node child : children) {
            copy.appendChild(child.copy());
        }
    }
}
