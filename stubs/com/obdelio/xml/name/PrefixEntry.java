// Stands in for the host editor's API: a namespace prefix binding.
package com.obdelio.xml.name;

/**
 * Binds a prefix ("" for the default namespace) to a namespace.
 */
public final class PrefixEntry
{
    public final String prefix;
    public final Namespace namespace;

    public PrefixEntry(String prefix, Namespace namespace)
    {
        this.prefix = prefix;
        this.namespace = namespace;
    }
}
