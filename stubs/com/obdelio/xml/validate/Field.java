// Stands in for the host editor's API: a child element slot of an element type.
package com.obdelio.xml.validate;

import com.obdelio.xml.name.Name;

/**
 * A child element that an element type's content model allows, named by its element name.
 */
public final class Field
{
    private final Name fieldName;

    public Field(Name fieldName)
    {
        this.fieldName = fieldName;
    }

    public Name getFieldName()
    {
        return fieldName;
    }
}
