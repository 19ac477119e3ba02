// Stands in for the host editor's API: the document type attached to a document.
package com.obdelio.xml.validate;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;

/**
 * Keeps a document's DocumentType as a property of the Document node.
 */
public final class DocumentTypeUtil
{
    /**
     * Returns the type attached to the element's document, or null if none or detached.
     */
    public static DocumentType getDocumentType(Element element)
    {
        Document doc = element.getDocument();
        return doc == null ? null : (DocumentType)doc.getProperty(DocumentType.class);
    }

    public static void setDocumentType(Document doc, DocumentType docType)
    {
        doc.putProperty(DocumentType.class, docType);
    }
}
