// Stands in for the host editor's API: the user preferences.
package com.obdelio.util;

import java.util.prefs.BackingStoreException;

/**
 * String preferences kept between runs in a java.util.prefs node.
 */
public final class Preferences
{
    private final java.util.prefs.Preferences node;

    public Preferences(java.util.prefs.Preferences node)
    {
        this.node = node;
    }

    public String getString(String key, String def)
    {
        return node.get(key, def);
    }

    public void putString(String key, String value)
    {
        node.put(key, value);
    }

    /**
     * Writes the changes to the backing store now. A failure is reported on stderr.
     */
    public void flush()
    {
        try {
            node.flush();
        } catch (BackingStoreException ex) {
            System.err.println("Cannot save the preferences: " + ex);
        }
    }
}
