// Stands in for the host editor's API: the element types a schema declares.
package com.obdelio.xml.validate;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;

import java.util.HashMap;

/**
 * The element types declared by a schema, by element name.
 */
public final class DocumentType
{
    private final HashMap<Name, ElementType> types = new HashMap<Name, ElementType>();

    public DocumentType(ElementType[] elementTypes)
    {
        for (ElementType type : elementTypes) {
            types.put(type.getName(), type);
        }
    }

    /**
     * Returns the type of that element, or null if the schema does not declare its name.
     */
    public ElementType getElementType(Element element)
    {
        return types.get(element.getName());
    }
}
