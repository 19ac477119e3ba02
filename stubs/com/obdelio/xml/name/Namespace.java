// Stands in for the host editor's API: an XML namespace, interned by URI.
package com.obdelio.xml.name;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A namespace. There is one instance per URI, so namespaces compare with ==.
 */
public final class Namespace
{
    private static final ConcurrentHashMap<String, Namespace> ALL =
        new ConcurrentHashMap<String, Namespace>();

    public static final Namespace NONE = get("");
    public static final Namespace XML = get("http://www.w3.org/XML/1998/namespace");
    public static final Namespace XLINK = get("http://www.w3.org/1999/xlink");
    public static final Namespace MATHML = get("http://www.w3.org/1998/Math/MathML");

    public final String uri;

    /** The names in this namespace, by local part (see Name.get). */
    final ConcurrentHashMap<String, Name> names = new ConcurrentHashMap<String, Name>();

    private Namespace(String uri)
    {
        this.uri = uri;
    }

    /**
     * Returns the namespace of that URI; null or "" gives NONE.
     */
    public static Namespace get(String uri)
    {
        return ALL.computeIfAbsent(uri == null ? "" : uri, Namespace::new);
    }

    public String toString()
    {
        return uri;
    }
}
