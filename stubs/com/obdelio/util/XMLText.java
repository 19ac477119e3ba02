// Stands in for the host editor's API: small XML text helpers.
package com.obdelio.util;

/**
 * XML text helpers.
 */
public final class XMLText
{
    /**
     * Tells whether c is XML whitespace (space, tab, line feed or carriage return).
     */
    public static boolean isXMLSpace(char c)
    {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }

    /**
     * Trims XML whitespace and replaces each inner run of it by a single space.
     */
    public static String collapseWhiteSpace(String s)
    {
        StringBuilder buf = new StringBuilder(s.length());
        boolean space = false;
        for (int i = 0, n = s.length(); i < n; ++i) {
            char c = s.charAt(i);
            if (isXMLSpace(c)) {
                space = true;
            } else {
                if (space && buf.length() > 0) {
                    buf.append(' ');
                }
                space = false;
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Escapes '&amp;', '&lt;', '&gt;' and '"' as character entities.
     */
    public static String escapeXML(String s)
    {
        StringBuilder buf = new StringBuilder(s.length() + 16);
        for (int i = 0, n = s.length(); i < n; ++i) {
            char c = s.charAt(i);
            switch (c) {
            case '&': buf.append("&amp;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '"': buf.append("&quot;"); break;
            default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
