// Stands in for the host editor's API: read access to a piece of text.
package com.obdelio.xml.doc;

/**
 * Read access to a piece of text.
 */
public interface TextAccess
{
    /**
     * Returns the characters of the text (exactly getTextLength() of them). Do not modify.
     */
    char[] getTextChars();

    int getTextLength();
}
