// Stands in for the host editor's API: the application holding editors, panes and parts.
package com.obdelio.xmleditapp.kit;

import com.obdelio.util.Preferences;
import com.obdelio.xmledit.view.DocumentView;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The application: its preferences, its open editors (one of them active), its panes, which it
 * tells of editor and editing context changes, its parts and its preferences sheets.
 */
public class App
{
    private final Preferences preferences;
    private final Component hostComponent;
    private final LinkedHashMap<String, AppPart> parts = new LinkedHashMap<String, AppPart>();
    private final ArrayList<Editor> editors = new ArrayList<Editor>();
    private Editor activeEditor;
    private final ArrayList<AppPane> panes = new ArrayList<AppPane>();
    private final ArrayList<AppPreferencesSheet> sheets = new ArrayList<AppPreferencesSheet>();

    /**
     * hostComponent is the component (usually the main window) that dialogs are attached to.
     */
    public App(Preferences preferences, Component hostComponent)
    {
        this.preferences = preferences;
        this.hostComponent = hostComponent;
    }

    public Preferences getPreferences()
    {
        return preferences;
    }

    public Component getHostComponent()
    {
        return hostComponent;
    }

    public void addPart(String id, AppPart part)
    {
        parts.put(id, part);
        part.initApp(this);
    }

    /**
     * Returns the part added under id, or null.
     */
    public AppPart getPart(String id)
    {
        return parts.get(id);
    }

    public void addEditor(Editor editor)
    {
        editors.add(editor);
    }

    public Editor[] getEditors()
    {
        return editors.toArray(new Editor[editors.size()]);
    }

    /**
     * Makes editor (null for none) the active editor and tells every pane.
     */
    public void setActiveEditor(Editor editor)
    {
        activeEditor = editor;
        for (AppPane pane : panes) {
            pane.activeEditorChanged();
        }
    }

    /**
     * Returns the document view of the active editor, or null when no editor is active.
     */
    public DocumentView getActiveXMLDocumentView()
    {
        return activeEditor == null ? null : activeEditor.getDocumentView();
    }

    /**
     * Adds pane under id and brings it up to date with the active editor.
     */
    public void addPane(AppPane pane, String id)
    {
        panes.add(pane);
        pane.initApp(this, id);
        pane.activeEditorChanged();
    }

    /**
     * Tells the panes that care that the editing context (selection, caret) of the active editor
     * changed.
     */
    public void editingContextChanged()
    {
        for (AppPane pane : panes) {
            if (pane.isEditingContextSensitive()) {
                pane.editingContextChanged();
            }
        }
    }

    public void addPreferencesSheet(AppPreferencesSheet sheet)
    {
        sheets.add(sheet);
        sheet.app = this;
    }

    public AppPreferencesSheet[] getPreferencesSheets()
    {
        return sheets.toArray(new AppPreferencesSheet[sheets.size()]);
    }
}
