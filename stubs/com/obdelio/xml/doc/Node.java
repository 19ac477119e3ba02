// Stands in for the host editor's API: a node of the document tree.
package com.obdelio.xml.doc;

import java.util.HashMap;

/**
 * A node of a document tree. Besides its place in the tree, a node holds application properties
 * and one data slot per document listener (where the document views keep their node views).
 */
public abstract class Node
{
    public enum Type {DOCUMENT, ELEMENT, TEXT, COMMENT, PROCESSING_INSTRUCTION}

    /** Passed to removeProperties to remove every property. */
    public static final int ALL_PROPERTIES = ~0;

    Tree parent;
    /** Index of this node in parent's children (kept up to date by Tree). */
    int index;
    private HashMap<Object, Object> properties;
    private Object[] listenerData;

    public abstract Type getType();

    /**
     * Returns a deep copy of this node, without parent, properties or listener data.
     */
    public abstract Node copy();

    public Tree getParent()
    {
        return parent;
    }

    public Element getParentElement()
    {
        return parent instanceof Element ? (Element)parent : null;
    }

    /**
     * Returns the document this node belongs to, or null if it is detached.
     */
    public Document getDocument()
    {
        Node node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return node instanceof Document ? (Document)node : null;
    }

    public Node getNextSibling()
    {
        return parent == null ? null : parent.getChild(index + 1);
    }

    public Node getPreviousSibling()
    {
        return parent == null ? null : parent.getChild(index - 1);
    }

    public Object getProperty(Object key)
    {
        return properties == null ? null : properties.get(key);
    }

    public void putProperty(Object key, Object value)
    {
        if (properties == null) {
            properties = new HashMap<Object, Object>();
        }
        properties.put(key, value);
    }

    /**
     * Removes the properties of the groups given by which (ALL_PROPERTIES is the only group);
     * when deep, also those of the descendants.
     */
    public void removeProperties(int which, boolean deep)
    {
        if ((which & ALL_PROPERTIES) != 0) {
            properties = null;
        }
        if (deep && this instanceof Tree) {
            for (Node child = ((Tree)this).getFirstChild(); child != null;
                 child = child.getNextSibling()) {
                child.removeProperties(which, true);
            }
        }
    }

    public Object getDocumentListenerData(int slot)
    {
        return listenerData == null || slot >= listenerData.length ? null : listenerData[slot];
    }

    public void putDocumentListenerData(int slot, Object data)
    {
        if (listenerData == null || slot >= listenerData.length) {
            if (data == null) {
                return;
            }
            Object[] grown = new Object[slot + 1];
            if (listenerData != null) {
                System.arraycopy(listenerData, 0, grown, 0, listenerData.length);
            }
            listenerData = grown;
        }
        listenerData[slot] = data;
    }

    /**
     * Fires the event to the listeners of this node's document, if any.
     */
    void fire(DocumentEvent event)
    {
        if (event.getDocument() != null) {
            event.getDocument().dispatch(event);
        }
    }
}
