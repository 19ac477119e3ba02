// Stands in for the host editor's API: a qualified XML name, interned.
package com.obdelio.xml.name;

/**
 * A name made of a namespace and a local part. There is one instance per pair, so names compare
 * with ==.
 */
public final class Name
{
    public final Namespace namespace;
    public final String localPart;

    private Name(Namespace namespace, String localPart)
    {
        this.namespace = namespace;
        this.localPart = localPart;
    }

    public static Name get(String uri, String localPart)
    {
        return get(Namespace.get(uri), localPart);
    }

    public static Name get(Namespace namespace, String localPart)
    {
        return namespace.names.computeIfAbsent(localPart, l -> new Name(namespace, l));
    }

    /**
     * Returns the local part, or "{uri}localPart" when the name is in a namespace.
     */
    public String toString()
    {
        return namespace == Namespace.NONE ? localPart : "{" + namespace.uri + "}" + localPart;
    }
}
