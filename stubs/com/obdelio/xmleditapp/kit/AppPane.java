// Stands in for the host editor's API: a pane docked beside the document editors.
package com.obdelio.xmleditapp.kit;

/**
 * A tool pane of the application. The application tells it when the active editor or the
 * editing context (selection, caret) changes.
 */
public interface AppPane
{
    /**
     * Called once, when the pane is added to app under id.
     */
    void initApp(App app, String id);

    void activeEditorChanged();

    void editingContextChanged();

    /**
     * Tells whether editingContextChanged is to be called on this pane.
     */
    boolean isEditingContextSensitive();
}
