// Stands in for the host editor's API: normalizes whitespace according to a DocumentType.
package com.obdelio.xml.load;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.validate.DocumentType;
import com.obdelio.xml.validate.ElementType;

/**
 * Removes the whitespace-only text of elements whose content allows no text, and gives an empty
 * Text child to a childless element whose content allows text. Elements the document type does
 * not declare are left as they are, but their descendants are processed.
 */
public class SpaceNormalizer
{
    private final DocumentType docType;

    public SpaceNormalizer(DocumentType docType)
    {
        this.docType = docType;
    }

    /**
     * Normalizes element and its descendants.
     */
    public void processSpace(Element element)
    {
        ElementType type = docType.getElementType(element);
        if (type != null && type.isTextAllowed() && element.getChildCount() == 0) {
            element.appendChild(new Text());
        }
        Node child = element.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child instanceof Element) {
                processSpace((Element)child);
            } else if (type != null && !type.isTextAllowed() && child instanceof Text
                       && ((Text)child).isXMLSpace()) {
                element.removeChild(child);
            }
            child = next;
        }
    }
}
