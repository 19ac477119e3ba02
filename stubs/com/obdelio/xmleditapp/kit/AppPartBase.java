// Stands in for the host editor's API: the usual base of application parts.
package com.obdelio.xmleditapp.kit;

/**
 * Keeps the application the part was added to.
 */
public abstract class AppPartBase implements AppPart
{
    /** The application, set when the part is added to it. */
    protected App app;

    public void initApp(App app)
    {
        this.app = app;
    }
}
