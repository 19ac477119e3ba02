// Stands in for the host editor's API: an XML document, the root of a node tree.
package com.obdelio.xml.doc;

import java.util.ArrayList;

/**
 * A document. Its listeners are told of every change made to its tree; each listener gets a slot
 * number under which it may keep data in the nodes (Node.putDocumentListenerData).
 */
public class Document extends Tree
{
    /** Listeners by slot; a freed slot holds null. */
    private final ArrayList<DocumentListener> listeners = new ArrayList<DocumentListener>();

    public Type getType()
    {
        return Type.DOCUMENT;
    }

    public Document getDocument()
    {
        return this;
    }

    public Node copy()
    {
        Document copy = new Document();
        copyChildren(copy);
        return copy;
    }

    /**
     * Returns the first child element, or null.
     */
    public Element getRootElement()
    {
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element)child;
            }
        }
        return null;
    }

    /**
     * Adds a listener and returns its slot: the lowest one that is free.
     */
    public int addDocumentListener(DocumentListener listener)
    {
        int slot = listeners.indexOf(null);
        if (slot < 0) {
            slot = listeners.size();
            listeners.add(listener);
        } else {
            listeners.set(slot, listener);
        }
        return slot;
    }

    /**
     * Removes a listener and clears its slot in every node, so the slot can be reused.
     */
    public void removeDocumentListener(DocumentListener listener)
    {
        int slot = listeners.indexOf(listener);
        if (slot >= 0) {
            listeners.set(slot, null);
            clearSlot(this, slot);
        }
    }

    private static void clearSlot(Node node, int slot)
    {
        node.putDocumentListenerData(slot, null);
        if (node instanceof Tree) {
            for (Node child = ((Tree)node).getFirstChild(); child != null;
                 child = child.getNextSibling()) {
                clearSlot(child, slot);
            }
        }
    }

    /**
     * Calls every listener with the event.
     */
    void dispatch(DocumentEvent event)
    {
        for (DocumentListener listener : listeners.toArray(new DocumentListener[0])) {
            if (listener != null) {
                listener.documentChanged(event);
            }
        }
    }
}
