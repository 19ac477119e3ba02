// Stands in for the host editor's API: a pane docked beside the document editors.
package com.obdelio.xmleditapp.kit;

import javax.swing.Icon;

/**
 * A tool pane of the application. The application tells it when the active editor or the
 * editing context (selection, caret) changes.
 */
public interface AppPane
{
    void setLabel(String label);

    String getLabel();

    void setIcon(Icon icon);

    Icon getIcon();

    void setHelpId(String helpId);

    String getHelpId();

    /**
     * Called once, when the pane is added to app under id.
     */
    void initApp(App app, String id);

    App getApp();

    String getId();

    void activeEditorChanged();

    void editingContextChanged();

    /**
     * Tells whether editingContextChanged is to be called on this pane.
     */
    boolean isEditingContextSensitive();

    void applyPreferences();

    void flushPreferences();

    void namespacePrefixesChanged();

    void saveStateChanged();

    void undoStateChanged();

    void validityStateChanged();

    void destroyApp();
}
