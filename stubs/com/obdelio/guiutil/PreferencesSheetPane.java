// Stands in for the host editor's API: the pane of a preferences sheet.
package com.obdelio.guiutil;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * The pane that a preferences sheet shows in the preferences dialog.
 */
public class PreferencesSheetPane extends JPanel
{
    public PreferencesSheetPane(LayoutManager layout)
    {
        super(layout);
    }
}
