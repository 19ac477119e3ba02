// Stands in for the host editor's API: edits the elements of a document view's document.
package com.obdelio.xmledit.edit;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.validate.DocumentType;
import com.obdelio.xml.validate.DocumentTypeUtil;
import com.obdelio.xml.validate.ElementType;
import com.obdelio.xmledit.view.DocumentView;

/**
 * Edits the children of one element of the document shown by a document view (the element set
 * with editElement), as far as the document's DocumentType allows.
 */
public class ElementEditor
{
    private final DocumentView documentView;
    private Element parent;

    public ElementEditor(DocumentView documentView)
    {
        this.documentView = documentView;
    }

    /**
     * Makes parent the element whose children the next calls edit.
     */
    public void editElement(Element parent)
    {
        this.parent = parent;
    }

    /**
     * Tells whether the children first to last (in that order) of the edited element, which must
     * belong to the view's document, may be replaced by replacement. With no DocumentType, or one
     * not declaring the edited element, anything may; else its type must allow replacement as a
     * child.
     */
    public boolean canReplace(Element first, Element last, Element replacement)
    {
        if (parent == null || parent.getDocument() != documentView.getDocument()
            || first.getParent() != parent || last.getParent() != parent
            || parent.indexOfChild(first) > parent.indexOfChild(last)) {
            return false;
        }
        DocumentType docType = DocumentTypeUtil.getDocumentType(parent);
        ElementType type = docType == null ? null : docType.getElementType(parent);
        return type == null || type.allowsChild(replacement.getName());
    }

    /**
     * Replaces the children first to last of the edited element by replacement: the children
     * after first are removed, then first is replaced (a CHILD_REPLACED event).
     */
    public void replace(Element first, Element last, Element replacement)
    {
        if (last != first) {
            Node removed;
            do {
                removed = first.getNextSibling();
                parent.removeChild(removed);
            } while (removed != last);
        }
        parent.replaceChild(first, replacement);
    }
}
