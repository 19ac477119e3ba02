// Stands in for the host editor's API: string helpers.
package com.obdelio.util;

import java.util.ArrayList;

/**
 * String helpers.
 */
public final class StringUtil
{
    /**
     * Splits s on runs of XML whitespace. Gives no empty parts ("" gives an empty array).
     */
    public static String[] split(String s)
    {
        ArrayList<String> parts = new ArrayList<String>();
        int start = -1;
        for (int i = 0, n = s.length(); i <= n; ++i) {
            if (i == n || XMLText.isXMLSpace(s.charAt(i))) {
                if (start >= 0) {
                    parts.add(s.substring(start, i));
                    start = -1;
                }
            } else if (start < 0) {
                start = i;
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Splits s at each separator, keeping empty parts: "a;;b" gives 3 parts and "" gives one.
     */
    public static String[] split(String s, char separator)
    {
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) >= 0) {
            parts.add(s.substring(start, end));
            start = end + 1;
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Replaces every occurrence of the literal from by to.
     */
    public static String replaceAll(String s, String from, String to)
    {
        return s.replace(from, to);
    }
}
