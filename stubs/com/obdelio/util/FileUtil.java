// Stands in for the host editor's API: file helpers.
package com.obdelio.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * File helpers.
 */
public final class FileUtil
{
    /**
     * Returns the "file:" URL of the file (made absolute first).
     */
    public static URL fileToURL(File file)
    {
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException ex) {
            // Cannot happen: every "file:" URI makes a URL.
            throw new IllegalArgumentException(ex);
        }
    }
}
