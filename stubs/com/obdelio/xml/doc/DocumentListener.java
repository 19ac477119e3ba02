// Stands in for the host editor's API: a listener of document changes.
package com.obdelio.xml.doc;

/**
 * Told synchronously of each change made to a document.
 */
public interface DocumentListener
{
    void documentChanged(DocumentEvent event);
}
