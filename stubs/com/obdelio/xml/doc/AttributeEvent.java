// Stands in for the host editor's API: an attribute added, changed or removed.
package com.obdelio.xml.doc;

/**
 * A change in the attributes of an element.
 */
public class AttributeEvent extends DocumentEvent
{
    private final Element source;

    public AttributeEvent(Type type, Element source)
    {
        super(type, source.getDocument());
        this.source = source;
    }

    public Element getElementSource()
    {
        return source;
    }
}
