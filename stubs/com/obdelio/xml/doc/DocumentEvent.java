// Stands in for the host editor's API: a change made to a document.
package com.obdelio.xml.doc;

/**
 * A change made to a document.
 */
public abstract class DocumentEvent
{
    public enum Type {
        CHILD_ADDED, CHILD_REMOVED, CHILD_REPLACED, INCLUSION_UPDATED,
        ATTRIBUTE_ADDED, ATTRIBUTE_CHANGED, ATTRIBUTE_REMOVED,
        TEXT_INSERTED, TEXT_DELETED, TEXT_REPLACED
    }

    private final Type type;
    private final Document document;

    protected DocumentEvent(Type type, Document document)
    {
        this.type = type;
        this.document = document;
    }

    public Type getType()
    {
        return type;
    }

    public Document getDocument()
    {
        return document;
    }
}
