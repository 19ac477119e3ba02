// Stands in for the host editor's API: URI resolution through OASIS XML catalogs.
package com.obdelio.xml.resolve;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.xml.resolver.Catalog;
import org.apache.xml.resolver.CatalogManager;

/**
 * Resolves URIs through the OASIS XML catalogs added with addCatalog (Apache XML resolver).
 */
public final class XMLCatalogs
{
    private static Catalog catalog;

    /**
     * Adds a catalog; its entries take precedence over those of the catalogs added before it.
     */
    public static synchronized void addCatalog(URL url)
    {
        if (catalog == null) {
            CatalogManager manager = new CatalogManager();
            manager.setIgnoreMissingProperties(true);
            manager.setUseStaticCatalog(false);
            manager.setVerbosity(0);
            catalog = new Catalog(manager);
            catalog.setupReaders();
        }
        try {
            catalog.parseCatalog(url);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Returns the URL the catalogs map uri to; otherwise uri resolved against base (or taken as
     * it is when base is null).
     */
    public static synchronized URL resolveURI(String uri, URL base)
        throws MalformedURLException
    {
        if (catalog != null) {
            String mapped;
            try {
                mapped = catalog.resolveURI(uri);
            } catch (MalformedURLException ex) {
                throw ex;
            } catch (IOException ex) {
                MalformedURLException mue = new MalformedURLException(ex.getMessage());
                mue.initCause(ex);
                throw mue;
            }
            if (mapped != null) {
                return new URL(mapped);
            }
        }
        return base == null ? new URL(uri) : new URL(base, uri);
    }
}
