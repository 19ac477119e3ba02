// Stands in for the host editor's API: a text node.
package com.obdelio.xml.doc;

import com.obdelio.util.XMLText;

/**
 * Character data.
 */
public class Text extends TextNode
{
    public Text()
    {
        this("");
    }

    public Text(String text)
    {
        super(text);
    }

    public Type getType()
    {
        return Type.TEXT;
    }

    public Node copy()
    {
        return new Text(getText());
    }

    /**
     * Tells whether every character is XML whitespace (true when empty).
     */
    public boolean isXMLSpace()
    {
        for (char c : getTextChars()) {
            if (!XMLText.isXMLSpace(c)) {
                return false;
            }
        }
        return true;
    }
}
