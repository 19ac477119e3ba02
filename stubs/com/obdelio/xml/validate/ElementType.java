// Stands in for the host editor's API: what the schema allows inside an element.
package com.obdelio.xml.validate;

import com.obdelio.xml.name.Name;

/**
 * The content an element of a given name may have: which child elements and whether text.
 */
public final class ElementType
{
    private final Name name;
    private final Field[] childElementFields;
    private final boolean textAllowed;

    public ElementType(Name name, Name[] childNames, boolean textAllowed)
    {
        this.name = name;
        this.childElementFields = new Field[childNames.length];
        for (int i = 0; i < childNames.length; ++i) {
            childElementFields[i] = new Field(childNames[i]);
        }
        this.textAllowed = textAllowed;
    }

    public Name getName()
    {
        return name;
    }

    /**
     * Returns one field per child element name the content model allows somewhere.
     */
    public Field[] getChildElementFields()
    {
        return childElementFields;
    }

    /**
     * Tells whether an element of that name may be a child of this element.
     */
    public boolean allowsChild(Name childName)
    {
        for (Field field : childElementFields) {
            if (field.getFieldName() == childName) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether the content may contain text; if not, it is element-only (or empty).
     */
    public boolean isTextAllowed()
    {
        return textAllowed;
    }
}
