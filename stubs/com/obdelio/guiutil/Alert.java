// Stands in for the host editor's API: message dialogs.
package com.obdelio.guiutil;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Message dialogs.
 */
public final class Alert
{
    /**
     * Shows message in a modal error dialog over parent.
     */
    public static void showError(Component parent, String message)
    {
        JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
