// Stands in for the host editor's API: TextAccess over a fixed string.
package com.obdelio.xml.doc;

/**
 * TextAccess over a string.
 */
public class TextAccessImpl implements TextAccess
{
    private final char[] chars;

    public TextAccessImpl(String text)
    {
        chars = text.toCharArray();
    }

    public char[] getTextChars()
    {
        return chars;
    }

    public int getTextLength()
    {
        return chars.length;
    }
}
