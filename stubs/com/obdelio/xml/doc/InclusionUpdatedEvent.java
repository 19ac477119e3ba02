// Stands in for the host editor's API: an included part of a document was updated.
package com.obdelio.xml.doc;

/**
 * Tells that the content included by an element was updated. The stand-in has no inclusions, so
 * it never fires this event.
 */
public class InclusionUpdatedEvent extends DocumentEvent
{
    private final Element source;

    public InclusionUpdatedEvent(Element source)
    {
        super(Type.INCLUSION_UPDATED, source.getDocument());
        this.source = source;
    }

    public Element getElementSource()
    {
        return source;
    }
}
