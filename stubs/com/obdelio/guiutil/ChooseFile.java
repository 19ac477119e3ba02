// Stands in for the host editor's API: the file chooser.
package com.obdelio.guiutil;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File chooser dialogs.
 */
public final class ChooseFile
{
    /**
     * Lets the user pick an existing file, starting at initial (may be null). Returns the absolute
     * file, or null when the user cancels.
     */
    public static File chooseOpenFile(Component parent, File initial, ChooseFileOptions options)
    {
        JFileChooser chooser = new JFileChooser();
        if (initial != null) {
            chooser.setSelectedFile(initial);
        }
        if (options.title != null) {
            chooser.setDialogTitle(options.title);
        }
        if (options.activeFilter != null) {
            String[] exts = options.activeFilter;
            chooser.setFileFilter(new FileNameExtensionFilter(
                "*." + String.join(", *.", exts), exts));
        }

        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile().getAbsoluteFile();
    }
}
