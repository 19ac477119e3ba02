// Stands in for the host editor's API: an XML element.
package com.obdelio.xml.doc;

import com.obdelio.util.XMLText;
import com.obdelio.xml.name.Name;

import java.util.ArrayList;

/**
 * An element: a name, attributes in document order, and children. Attribute changes fire an
 * AttributeEvent when the element belongs to a document.
 */
public class Element extends Tree
{
    private final Name name;
    private final ArrayList<Name> attributeNames = new ArrayList<Name>();
    private final ArrayList<String> attributeValues = new ArrayList<String>();

    public Element(Name name)
    {
        this.name = name;
    }

    public Type getType()
    {
        return Type.ELEMENT;
    }

    public Name getName()
    {
        return name;
    }

    public Node copy()
    {
        Element copy = new Element(name);
        copy.attributeNames.addAll(attributeNames);
        copy.attributeValues.addAll(attributeValues);
        copyChildren(copy);
        return copy;
    }

    public int getAttributeCount()
    {
        return attributeNames.size();
    }

    public Name getAttributeName(int i)
    {
        return attributeNames.get(i);
    }

    public String getAttributeValue(int i)
    {
        return attributeValues.get(i);
    }

    /**
     * Returns the value of that attribute, or null if absent.
     */
    public String getAttribute(Name name)
    {
        int i = attributeNames.indexOf(name);
        return i < 0 ? null : attributeValues.get(i);
    }

    public void putAttribute(Name name, String value)
    {
        int i = attributeNames.indexOf(name);
        if (i < 0) {
            attributeNames.add(name);
            attributeValues.add(value);
            fire(new AttributeEvent(DocumentEvent.Type.ATTRIBUTE_ADDED, this));
        } else {
            attributeValues.set(i, value);
            fire(new AttributeEvent(DocumentEvent.Type.ATTRIBUTE_CHANGED, this));
        }
    }

    /**
     * Returns the attribute as an int, or def if it is absent, not an int or outside
     * [min, max].
     */
    public int getIntAttribute(Name name, int min, int max, int def)
    {
        String value = getAttribute(name);
        if (value != null) {
            try {
                int i = Integer.parseInt(value.trim());
                if (i >= min && i <= max) {
                    return i;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    /**
     * Returns the attribute with its whitespace collapsed, or def if it is absent or blank.
     */
    public String getTokenAttribute(Name name, String def)
    {
        String value = getAttribute(name);
        if (value != null) {
            value = XMLText.collapseWhiteSpace(value);
        }
        return value == null || value.isEmpty() ? def : value;
    }

    /**
     * Returns the child element at that index among the child elements, or null.
     */
    public Element getChildElement(int index)
    {
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && index-- == 0) {
                return (Element)child;
            }
        }
        return null;
    }

    /**
     * Returns the index of child among the child elements, or -1 if it is not a child.
     */
    public int indexOfChildElement(Element child)
    {
        if (child.parent != this) {
            return -1;
        }
        int index = 0;
        for (Node node = getFirstChild(); node != child; node = node.getNextSibling()) {
            if (node instanceof Element) {
                ++index;
            }
        }
        return index;
    }

    /**
     * Returns the text of the children when there is at least one child and all are Text, else
     * null.
     */
    public String getText()
    {
        if (getChildCount() == 0) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (!(child instanceof Text)) {
                return null;
            }
            buf.append(((Text)child).getTextChars());
        }
        return buf.toString();
    }

    public String toString()
    {
        return "<" + name + ">";
    }
}
