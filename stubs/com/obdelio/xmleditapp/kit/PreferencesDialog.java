// Stands in for the host editor's API: the preferences dialog.
package com.obdelio.xmleditapp.kit;

import com.obdelio.guiutil.DialogUtil;
import com.obdelio.util.Preferences;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * The modal dialog holding the application's preferences sheets, one tab each. OK validates every
 * sheet (the first failing one is shown and the dialog stays open), then applies them all and
 * saves the preferences; Cancel or Escape closes the dialog leaving them as they were.
 */
public class PreferencesDialog extends JDialog
{
    private final App app;
    private final AppPreferencesSheet[] sheets;
    private final JTabbedPane tabs = new JTabbedPane();

    public PreferencesDialog(App app)
    {
        super(DialogUtil.getDialogOwner(app.getHostComponent()), "Preferences",
              ModalityType.APPLICATION_MODAL);
        this.app = app;
        sheets = app.getPreferencesSheets();
        for (AppPreferencesSheet sheet : sheets) {
            tabs.addTab(sheet.label, sheet.getPane());
        }

        JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
        okButton.addActionListener(e -> ok());
        JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancelButton.addActionListener(e -> dispose());
        getRootPane().setDefaultButton(okButton);
        getRootPane().registerKeyboardAction(e -> dispose(),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e)
            {
                if (sheets.length > 0) {
                    sheets[tabs.getSelectedIndex()].focusPane();
                }
            }
        });

        JPanel buttons = new JPanel(DialogUtil.pxFlowLayout(FlowLayout.RIGHT, 5, 5));
        buttons.add(okButton);
        buttons.add(cancelButton);
        add(tabs, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Fills every sheet from the application's preferences and shows the dialog until it closes.
     */
    public void open()
    {
        for (AppPreferencesSheet sheet : sheets) {
            sheet.fillPane(app.getPreferences());
        }
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    private void ok()
    {
        Preferences preferences = app.getPreferences();
        for (AppPreferencesSheet sheet : sheets) {
            if (!sheet.validatePane(preferences)) {
                tabs.setSelectedComponent(sheet.getPane());
                return;
            }
        }
        for (AppPreferencesSheet sheet : sheets) {
            sheet.applyPreferences(preferences);
        }
        preferences.flush();
        dispose();
    }
}
