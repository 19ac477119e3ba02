// Stands in for the host editor's API: an attribute added, changed or removed.
package com.obdelio.xml.doc;

import com.obdelio.xml.name.Name;

/**
 * A change in the attributes of an element. The old value is null for an added attribute, the
 * new value null for a removed one.
 */
public class AttributeEvent extends DocumentEvent
{
    private final Element source;
    private final Name name;
    private final String oldValue;
    private final String newValue;

    public AttributeEvent(Type type, Element source, Name name, String oldValue, String newValue)
    {
        super(type, source.getDocument());
        this.source = source;
        this.name = name;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Element getElementSource()
    {
        return source;
    }

    public Name getAttributeName()
    {
        return name;
    }

    public String getOldValue()
    {
        return oldValue;
    }

    public String getNewValue()
    {
        return newValue;
    }
}
