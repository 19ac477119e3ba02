// Stands in for the host editor's API: string array helpers.
package com.obdelio.util;

/**
 * String array helpers.
 */
public final class StringList
{
    /**
     * Tells whether list holds a string equal to s.
     */
    public static boolean contains(String[] list, String s)
    {
        for (String item : list) {
            if (item.equals(s)) {
                return true;
            }
        }
        return false;
    }
}
