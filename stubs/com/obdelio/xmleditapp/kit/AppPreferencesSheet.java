// Stands in for the host editor's API: a sheet of the preferences dialog.
package com.obdelio.xmleditapp.kit;

import com.obdelio.guiutil.PreferencesSheetPane;
import com.obdelio.util.Preferences;

import java.awt.Color;
import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One sheet of the preferences dialog. The dialog shows getPane(), fills it with fillPane, and on
 * OK stores it with validatePane then applies it with applyPreferences.
 */
public abstract class AppPreferencesSheet
{
    private static final Color BAD_FIELD_BACKGROUND = new Color(255, 200, 200);

    /** Title of the sheet in the dialog. */
    public final String label;
    /** The application, set when the sheet is added to it. */
    protected App app;
    private PreferencesSheetPane pane;

    public AppPreferencesSheet(String id, String label)
    {
        this.label = label;
    }

    /**
     * Returns the pane of this sheet, created on the first call.
     */
    public PreferencesSheetPane getPane()
    {
        if (pane == null) {
            pane = createPane();
        }
        return pane;
    }

    /**
     * Shows that field holds a bad value: beeps, gives it a red background until its text
     * changes, and gives it the focus with its text selected.
     */
    protected void badField(final JTextField field)
    {
        Toolkit.getDefaultToolkit().beep();
        if (!BAD_FIELD_BACKGROUND.equals(field.getBackground())) {
            final Color background = field.getBackground();
            field.setBackground(BAD_FIELD_BACKGROUND);
            field.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) { restore(); }
                public void removeUpdate(DocumentEvent e) { restore(); }
                public void changedUpdate(DocumentEvent e) { restore(); }

                private void restore()
                {
                    field.setBackground(background);
                    field.getDocument().removeDocumentListener(this);
                }
            });
        }
        field.selectAll();
        field.requestFocusInWindow();
    }

    protected abstract PreferencesSheetPane createPane();

    /**
     * Gives the focus to the first field of the pane.
     */
    public abstract void focusPane();

    /**
     * Shows the values of preferences in the pane.
     */
    public abstract void fillPane(Preferences preferences);

    /**
     * Checks the pane's values and stores them in preferences. Returns false, leaving preferences
     * unchanged, when a value is bad.
     */
    public abstract boolean validatePane(Preferences preferences);

    /**
     * Applies the stored preferences to the application.
     */
    public abstract void applyPreferences(Preferences preferences);
}
