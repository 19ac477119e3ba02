// Stands in for the host editor's API: text inserted, deleted or replaced.
package com.obdelio.xml.doc;

/**
 * A change in the text of a text node: oldString at offset became newString (each may be
 * empty, never null).
 */
public class TextEvent extends DocumentEvent
{
    private final TextNode source;
    private final int offset;
    private final String oldString;
    private final String newString;

    public TextEvent(Type type, TextNode source, int offset, String oldString, String newString)
    {
        super(type, source.getDocument());
        this.source = source;
        this.offset = offset;
        this.oldString = oldString;
        this.newString = newString;
    }

    public TextNode getTextSource()
    {
        return source;
    }

    public int getOffset()
    {
        return offset;
    }

    public String getOldString()
    {
        return oldString;
    }

    public String getNewString()
    {
        return newString;
    }
}
