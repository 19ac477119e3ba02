// Stands in for the host editor's API: options of the file chooser.
package com.obdelio.guiutil;

/**
 * Options of ChooseFile: dialog title and the filter active when the dialog opens.
 */
public final class ChooseFileOptions
{
    /** The dialog title, null for the default one. */
    public String title;

    String[] activeFilter;

    /**
     * Shows only the files with one of these extensions (without the dot), plus folders.
     */
    public void setActiveFilter(String[] extensions)
    {
        activeFilter = extensions;
    }
}
