// Stands in for the host editor's API: an open document of the application.
package com.obdelio.xmleditapp.kit;

import com.obdelio.xmledit.styledgadget.FontSpec;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.view.DocumentView;

/**
 * An open document (one tab of the application), shown by a document view.
 */
public class Editor
{
    private final DocumentView documentView;

    public Editor(DocumentView documentView)
    {
        this.documentView = documentView;
    }

    public DocumentView getDocumentView()
    {
        return documentView;
    }

    /**
     * Restyles the document after style preferences changed: when fonts did, the default style
     * first gets a fresh FontSpec (so that new font aliases apply); when anything did, all views
     * are rebuilt with the current styles and laid out again.
     */
    public void applyStylePreferences(boolean fonts, boolean colors, boolean sizes)
    {
        if (fonts) {
            StyledViewFactory factory = documentView.getViewFactory();
            Style style = factory.getDefaultStyle().copy();
            FontSpec spec = style.fontSpec;
            style.fontSpec = FontSpec.get(spec.family, spec.style, spec.size);
            factory.setDefaultStyle(style);
        }
        if (fonts || colors || sizes) {
            documentView.setDocument(documentView.getDocument());
        }
    }
}
