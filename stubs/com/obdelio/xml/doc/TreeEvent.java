// Stands in for the host editor's API: a child added to, removed from or replaced in a tree.
package com.obdelio.xml.doc;

/**
 * A change in the children of a tree.
 */
public class TreeEvent extends DocumentEvent
{
    private final Tree source;
    private final Node child;
    private final Node oldChild;

    /**
     * child is the added or removed child, or the new child of a replace (oldChild being the
     * replaced one).
     */
    public TreeEvent(Type type, Tree source, Node child, Node oldChild)
    {
        super(type, source.getDocument());
        this.source = source;
        this.child = child;
        this.oldChild = oldChild;
    }

    /**
     * Returns the parent whose children changed, or null when it is the document.
     */
    public Element getElementSource()
    {
        return source instanceof Element ? (Element)source : null;
    }

    public Tree getTreeSource()
    {
        return source;
    }

    public Node getChild()
    {
        return child;
    }

    public Node getOldChild()
    {
        return oldChild;
    }
}
