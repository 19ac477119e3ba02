// Stands in for the host editor's API: the scroll pane showing a document view.
package com.obdelio.xmledit.view;

import javax.swing.JScrollPane;

/**
 * Shows a document view in a scroll pane; it is then the view's panel.
 */
public class DocumentPane extends JScrollPane {
    private final DocumentView documentView;

    public DocumentPane(DocumentView documentView) {
        super(documentView);
        this.documentView = documentView;
    }

    public DocumentView getDocumentView() {
        return documentView;
    }
}
